insert into SYS_Para (ParaKey, ParaValue) values ('PublicKey', 'MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/D3N6xAbzMC2NnXQl62G44kmSVYYtdbCnJj3q0fW/pYzLORZRPuphCbacrcMG2yKZeX+65uwkJzlya1XAfYs+w0l5hVMTk5Lm7PVOTSLrZpt12CruSy8sdWTR6T2mKar+QlPaZc7q5jie0+LnuIYM+Xm6cbADf2ILrjyPp/uOswIDAQAB');
insert into SYS_Para (ParaKey, ParaValue) values ('PrivateKey', 'MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAL8Pc3rEBvMwLY2ddCXrYbjiSZJVhi11sKcmPerR9b+ljMs5FlE+6mEJtpytwwbbIpl5f7rm7CQnOXJrVcB9iz7DSXmFUxOTkubs9U5NIutmm3XYKu5LLyx1ZNHpPaYpqv5CU9plzurmOJ7T4ue4hgz5ebpxsAN/YguuPI+n+46zAgMBAAECgYBCvLbtrwNudumyiclEZY/g8MoaH12bC30FJcqC94wLwVwIsIwnHP7pnmb3G4sAHhNb4KDJPFhH2JusZ+mwLyovy6wh0A07RkBSZ1XM/Np6zInRma8Tj24aFWC+m15V6AyfLAyi56YXICjegUc2R1DQsWZfqjFGRSPvUV2JXTV3oQJBAN9qf4XhtiINL8xIbh1kor6adhjbuWvmT1kQyzcu4W91nk0AxhenySuuk3AGKCi9HVWE0hHL96yrQ/iClGj2IEcCQQDa7OqQNKB1GvpdBCTR8lsB3PdMbjyJvSZAwMTwROEx4en+OnGc0y8UDC8myMIVRlG2ZYfK1YDQf1oxIcX8EiA1AkBmNJUkDS7CAyBTpurg/XHKGmVeV95KczDngNxGYWb2E2uYtHrqxXItTo7aV6a1hFZQEhP72kByuGK+5BW6sqXvAkAiHPCf79Ng7Ac/HzotjLopnCjcvACq5dJkHKWTWuhMQYuYlbrGWRHo6c0fGgFEF2T8Ku3x6TrdQjrnlP+ou5pRAkEA3GC1qtijdzaRYJ0DaHORtVw7bNIISp0Yq8lK32sJhieb/2PDO37az5lHzZVUJ+obqOzfeoRQtEfTxhgp+AmtfQ==');
-- password "admin", RSA-encrypted with the PublicKey above
insert into SYS_Operator (OID, Code, Name, Password, UpdateTime) values (1, 'admin', '系统管理员', 'h9hVE1lknEBXKcMyXfOGWXU+yhUMO0Kt+hFGRwoVv4YvG9UuUFj6Efa8iBLGOtw1AIgsWkFPEwZeTVwseWiSSy3pHstmSiNRN357PJCljcEkgtYdleIqznqacYLAYvEd/xt579a5gAF3T/bmf9q7SwNJgZBCxPGDmH0rX2Ky2Ds=', now());
insert into SYS_Role (OID, Code, Name, IsAdmin) values (1, 'admin', '管理员', 1);
insert into SYS_OperatorRole (OID, SOID, Role) values (1, 1, 1);
insert into YBS_AccessLog_Deploy (OID, FormKey) values (1, 'Demo');
insert into YBS_AccessLog_Deril (isAll, isNone) values (0, 0);
insert into Demo_H (OID, No, Status, Name, BillDate) values (100, 'D001', 1, '演示一', '2024-01-05');
insert into Demo_H (OID, No, Status, Name, BillDate) values (101, 'D002', 0, '演示二', '2024-02-06');
insert into Demo_D (OID, SOID, Sequence, Item, Qty) values (1000, 100, 1, '螺丝', 10);
insert into Demo_D (OID, SOID, Sequence, Item, Qty) values (1001, 100, 2, '螺母', 20.5);
insert into BD_Unit (OID, Code, Name, TLeft) values (1, 'PCS', '个', 1);
insert into BD_Unit (OID, Code, Name, TLeft) values (2, 'KG', '千克', 2);
-- password "123456"
insert into SYS_Operator (OID, Code, Name, Password, UpdateTime) values (2, 'zhang', '张三', 'D92XbaZekZlC4v8AnOzixSrlyyu0EqPwPy/l0oPDPYkrprBjZ53or8c1m2heBPfVS7VVm83kxMC7klACRAUMxMyiTL7aNIgDFoFsxa5f0u+431mi3xP8dACalG+B9m9MzXZlyo1MrNubJOEqR0kx3qkagkIKFRLcXCDsjggLa7w=', now());
insert into SYS_Operator (OID, Code, Name, Password, UpdateTime) values (3, 'li', '李四', 'D92XbaZekZlC4v8AnOzixSrlyyu0EqPwPy/l0oPDPYkrprBjZ53or8c1m2heBPfVS7VVm83kxMC7klACRAUMxMyiTL7aNIgDFoFsxa5f0u+431mi3xP8dACalG+B9m9MzXZlyo1MrNubJOEqR0kx3qkagkIKFRLcXCDsjggLa7w=', now());
insert into SYS_Role (OID, Code, Name, IsAdmin) values (2, 'clerk', '业务员', 0);
insert into SYS_OperatorRole (OID, SOID, Role) values (2, 2, 2);
insert into SYS_Operator_OR (OID, OperatorID, DictID, HasRights) values (1, 2, 3, null);
insert into SYS_Operator_OR (OID, OperatorID, DictID, HasRights) values (2, 2, 1, 0);
insert into SYS_Operator_RR (OID, RoleID, DictID, HasRights) values (1, 2, 2, null);
update SYS_Operator set Tenant='t1' where OID=2;
