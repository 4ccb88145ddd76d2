/*
 * Declares four constants, Code, Phone, Email and Employee, with no fields or methods.
 */
package com.vellelia.scm.yigo.api.auth.constants;

public enum UserUseType {

	Code,

	Phone,

	Email,

	Employee

}
