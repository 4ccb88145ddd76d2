create table SYS_Para (ParaKey varchar(64) primary key, ParaValue varchar(2048));
create table SYS_Operator (OID bigint primary key, Code varchar(64) not null unique, Name varchar(128), Password varchar(512));
