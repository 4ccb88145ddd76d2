create table SYS_Para (ParaKey varchar(64) primary key, ParaValue varchar(2048));
create table SYS_Operator (OID bigint primary key, Code varchar(64) not null unique, Name varchar(128), Password varchar(512));
create table YBS_AccessLog (OID bigint auto_increment primary key, OperatorID bigint, OptTime timestamp, FormKey varchar(128), FormCaption varchar(256),
	OptType varchar(64), OptKey varchar(128), OptName varchar(256), OptDesc varchar(1024), DataKey varchar(128), DataName varchar(256),
	DocOID bigint, DocVERID int, DocNo varchar(128), DocStatus int, DocIsNew int, Service varchar(128), ServiceCmd varchar(128),
	ServiceArgs clob, ServiceResult int, DocJsonFile varchar(512), ErrorFile varchar(128), FormType varchar(64), SysIdentity varchar(64), OptIp varchar(64));
create table YBS_AccessLog_Deploy (OID bigint primary key, FormKey varchar(128));
create table YBS_AccessLog_Deril (isAll int, isNone int);
create table Demo_H (OID bigint primary key, VERID int default 0, No varchar(64), Status int, Name varchar(128), BillDate date);
create table Demo_D (OID bigint primary key, SOID bigint, Sequence int, Item varchar(128), Qty decimal(16,2));
