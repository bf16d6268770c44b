package com.ximalaya.xmlyeducation.network.error

/**
 * Server ret codes the app acts on. Every code that makes the user sign in again maps to one of
 * NotLogin, LoginAtOtherDevice or DimissionedUserCanNotLoginAtThisEnterprise.
 */
sealed class ServerErrorCode(val code: Int, val description: String?) {
    object BadServer : ServerErrorCode(-1, "服务内部出错")
    object NotLogin : ServerErrorCode(-10, "登录已失效，请重新登录")
    object CourseUndercarriage : ServerErrorCode(-2001, "资源已下架或已删除")
    object BookNotExist : ServerErrorCode(-2003, "图书不存在")
    object LoginAtOtherDevice : ServerErrorCode(-2015, "您的学习账号已在其他设备登录")
    object NeedImageIdentifyingCode : ServerErrorCode(-2302, "需要图形验证码")
    object AccountNotExist : ServerErrorCode(-2322, "账号不存在")
    object DimissionedUserCanNotLoginAtThisEnterprise : ServerErrorCode(-2323, "您的学习账号已被企业系统管理员收回")

    companion object {
        fun getErrorByCode(code: Int): ServerErrorCode? {
            return when (code) {
                BadServer.code -> BadServer
                NotLogin.code, -2010, -2016 -> NotLogin
                CourseUndercarriage.code -> CourseUndercarriage
                BookNotExist.code, -2005 -> BookNotExist
                LoginAtOtherDevice.code -> LoginAtOtherDevice
                NeedImageIdentifyingCode.code -> NeedImageIdentifyingCode
                AccountNotExist.code -> AccountNotExist
                DimissionedUserCanNotLoginAtThisEnterprise.code, -2013 -> DimissionedUserCanNotLoginAtThisEnterprise
                else -> null
            }
        }
    }
}
