/*
 * Wraps the sign-in and account endpoints. Each static method packs its arguments into parallel
 * key and value arrays, builds the encrypted body through getRequestBody and posts it with the
 * matching method of rest's HTTP service. The isAuth flag decides whether the stored token goes
 * into the envelope. login, loginNoPwd, register, resetpwd, sendVeriCode and verifiCode pass
 * false; checkToken, getAdvertisement, getUserSpm and registerAliyunDevice pass true. When
 * building or sending throws a RuntimeException, the message is printed and the shared
 * executeResult from CommandManager is returned in place of a server result.
 */
package com.bratera.site.rest.command;

import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.BootadEntity;
import com.bratera.site.rest.entity.LoginEntity;
import com.bratera.site.rest.entity.UserSpmEntity;

public class CommandManagerLogin extends CommandManager {

    /**
     * Passes null keys and values, so the request consists of the authenticated envelope with its
     * current token.
     */
    public static ExecuteResult<?> checkToken() {
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(null, null, true);
            execResult = rest.getHttpService().checktoken(requestBody);
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }
    public static ExecuteResult<BootadEntity> getAdvertisement(String size){
        ExecuteResult execResult = executeResult;
        try {
            // size is sent unchanged under the "size" key, with the token attached.
            String requestBody = getRequestBody(new String[] { "size" }, new String[] { size }, true);
            execResult = rest.getHttpService().systemBootad(requestBody);
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    public static ExecuteResult<UserSpmEntity> getUserSpm(){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(null,null, true);
            execResult = rest.getHttpService().getUserSpm(requestBody);
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Keys and values pair by index, and the wire names differ per endpoint: the password goes
     * under "passwd" here but under "pwd" in register and resetpwd.
     */
    public static ExecuteResult<LoginEntity> login(String mobile, String pwd) {
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] {"mobile", "passwd"}, new String[] {mobile, pwd},false);
            execResult = rest.getHttpService().login(requestBody);
        } catch(RuntimeException ex) {
            System.out.println("错误:"+ex.getMessage());
        }
        return execResult;
    }

    /**
     * Like login, but sends the verification code under "code" to the nopwdlogin endpoint, still
     * without a token.
     */
    public static ExecuteResult<LoginEntity> loginNoPwd(String mobile, String vericode) {
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] {"mobile", "code"} ,new String[] {mobile, vericode}, false);
            execResult = rest.getHttpService().nopwdlogin(requestBody);
        } catch(RuntimeException ex) {
            System.out.println("错误:"+ex.getMessage());
        }
        return execResult;
    }

    /**
     * The three values go out in key order mobile, pwd, invitationcode; no token is sent because
     * the account does not exist yet.
     */
    public static ExecuteResult<?> register(String mobile, String pwd, String invitationcode) {
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] { "mobile", "pwd", "invitationcode" }, new String[] { mobile, pwd, invitationcode }, false);
            execResult = rest.getHttpService().register(requestBody);
        } catch(RuntimeException ex) {
            System.out.println("错误:"+ex.getMessage());
        }
        return execResult;
    }
    /**
     * The device id goes out under "dev_id" together with the current token, since isAuth is true.
     */
    public static ExecuteResult<?> registerAliyunDevice(final String devId){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] { "dev_id" }, new String[] { devId }, true);
            execResult = rest.getHttpService().registerAliyunDevice(requestBody);
        } catch(RuntimeException ex) {
            System.out.println("错误:"+ex.getMessage());
        }
        return execResult;
    }

    /**
     * Sent without a token, so a user who is not signed in can reset a password by mobile number.
     */
    public static ExecuteResult<?> resetpwd(String mobile, String pwd) {
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] { "mobile", "pwd" }, new String[] { mobile, pwd }, false);
            execResult = rest.getHttpService().resetpwd(requestBody);
        } catch(RuntimeException ex) {
            System.out.println("错误:"+ex.getMessage());
        }
        return execResult;
    }

    /**
     * type is sent as a string next to mobile; verifiCode sends the same two keys plus "code".
     */
    public static ExecuteResult<?> sendVeriCode(String mobile, String type) {
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] { "mobile", "type" }, new String[] { mobile, type }, false);
            execResult = rest.getHttpService().sendvericode(requestBody);
        } catch(RuntimeException ex) {
            System.out.println("错误:"+ex.getMessage());
        }
        return execResult;
    }

    /**
     * Same keys as sendVeriCode plus "code", posted to the verificode endpoint without a token.
     */
    public static ExecuteResult<?> verifiCode(String mobile , String type ,String code){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] { "mobile", "type","code" }, new String[] { mobile, type ,code}, false);
            execResult = rest.getHttpService().verificode(requestBody);
        } catch(RuntimeException ex) {
            System.out.println("错误:"+ex.getMessage());
        }
        return execResult;
    }

}
