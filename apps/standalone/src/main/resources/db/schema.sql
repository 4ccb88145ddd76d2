create table SYS_Para (ParaKey varchar(64) primary key, ParaValue varchar(2048));
create table SYS_Operator (OID bigint primary key, Code varchar(64) not null unique, Name varchar(128), Password varchar(512),
	UpdateTime timestamp, TFA_SECRET varchar(64), Enable int default 1, Tenant varchar(64));
create table SYS_OperatorRole (OID bigint primary key, SOID bigint, Role bigint);
create table SYS_Role (OID bigint primary key, Code varchar(64), Name varchar(128), IsAdmin int);
create table SYS_OPTFOND (OID bigint primary key, USER_ID bigint, FOND_KEY varchar(64), FOND_VALUE varchar(256));
create table SYS_MENU_COLLECT (OID bigint primary key, USER_ID bigint, MENU_KEY varchar(256));
create table SYS_QUERY_CUSTOMIZE_H (OID bigint primary key, TYPE int, USER_ID bigint, NAME varchar(128), FORM_KEY varchar(128), TABLE_NAME varchar(128), IS_DEFAULT int);
create table SYS_QUERY_CUSTOMIZE_L (OID bigint primary key, SOID bigint, COL_SEL int, COL_NAME varchar(128));
create table YBS_AccessLog (OID bigint auto_increment primary key, OperatorID bigint, OptTime timestamp, FormKey varchar(128), FormCaption varchar(256),
	OptType varchar(64), OptKey varchar(128), OptName varchar(256), OptDesc varchar(1024), DataKey varchar(128), DataName varchar(256),
	DocOID bigint, DocVERID int, DocNo varchar(128), DocStatus int, DocIsNew int, Service varchar(128), ServiceCmd varchar(128),
	ServiceArgs clob, ServiceResult int, DocJsonFile varchar(512), ErrorFile varchar(128), FormType varchar(64), SysIdentity varchar(64), OptIp varchar(64));
create table YBS_AccessLog_Deploy (OID bigint primary key, FormKey varchar(128));
create table YBS_AccessLog_Deril (isAll int, isNone int);
create table Demo_H (OID bigint primary key, VERID int default 0, No varchar(64), Status int, Name varchar(128), BillDate date);
create table Demo_D (OID bigint primary key, SOID bigint, Sequence int, Item varchar(128), Qty decimal(16,2));
create table BD_Unit (OID bigint primary key, Code varchar(64), Name varchar(128), Enable int default 1, TLeft int);
create table SYS_Operator_OR (OID bigint primary key, OperatorID bigint, DictID bigint, HasRights int);
create table SYS_Operator_RR (OID bigint primary key, RoleID bigint, DictID bigint, HasRights int);
