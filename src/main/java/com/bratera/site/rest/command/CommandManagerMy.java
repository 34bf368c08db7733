/*
 * Wraps the account-centre endpoints: addresses, profile, password, referrer, uploads, version and
 * order counts. Every method here builds an authenticated body through getRequestBody, so the
 * stored token is included, and posts it with the matching method of rest's HTTP service. A
 * RuntimeException is printed and the shared executeResult from CommandManager is returned.
 * Callers therefore see the same fallback object for every failed call in this class.
 */
package com.bratera.site.rest.command;

import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AddrEntity;
import com.bratera.site.rest.entity.OrderNumsEntity;
import com.bratera.site.rest.entity.ReferrerEntity;
import com.bratera.site.rest.entity.UrlEntity;
import com.bratera.site.rest.entity.UsersEntity;
import com.bratera.site.rest.entity.VersionEntity;
import com.bratera.site.rest.entitylist.MyEntityList;

public class CommandManagerMy extends CommandManager {
    /**
     * Passes null keys and values; the address list is requested with the authenticated envelope
     * alone.
     */
    public static ExecuteResult<MyEntityList.AddrListEntity> getAddrList(){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(null, null, true);
            execResult = rest.getHttpService().myaddress(requestBody);
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * addrId goes out under "address_id"; setDefaultAddr uses the same key.
     */
    public static ExecuteResult<?> deleteAddr(String addrId){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[]{"address_id"},new String[]{addrId},true);
            execResult = rest.getHttpService().deladdr(requestBody);
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * The eight keys and eight getter values pair by index, so reordering one array without the
     * other sends values under the wrong names. A null addrEntity throws NullPointerException on
     * the first getter; that exception is caught, and executeResult is returned.
     */
    public static ExecuteResult<?> saveAddr(AddrEntity addrEntity){
        ExecuteResult execResult = executeResult;
        try{
            String requestBody = getRequestBody(new String[]{"address_id","consignee","mobile","province_id",
                            "city_id","district_id","address","is_default"},
                    new String[]{addrEntity.getAddress_id(),addrEntity.getConsignee(),addrEntity.getMobile(),
                            addrEntity.getProvince_id(),addrEntity.getCity_id(),addrEntity.getDistrict_id(),
                            addrEntity.getAddress(),addrEntity.getIs_default()},true);
            execResult = rest.getHttpService().saveaddr(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Same "address_id" key as deleteAddr, posted to the setdefaultaddr endpoint.
     */
    public static ExecuteResult<?> setDefaultAddr(String addrId){
        ExecuteResult execResult = executeResult;
        try{
            String requestBody = getRequestBody(new String[]{"address_id"},new String[]{addrId},true);
            execResult = rest.getHttpService().setdefaultaddr(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Only posts the logout request; it does not touch ParamManager or the stored preferences.
     */
    public static ExecuteResult<?> loginOut(){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(null, null, true);
            execResult = rest.getHttpService().logout(requestBody);
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Both passwords travel inside the encrypted args under "oldpwd" and "newpwd".
     */
    public static ExecuteResult<?> modifypwd(String oldpwd ,String newpwd){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(new String[] { "oldpwd", "newpwd" }, new String[] { oldpwd, newpwd }, true);
            execResult = rest.getHttpService().modifypwd(requestBody);
        } catch(RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }


    /**
     * Caller-supplied keys and values pass straight through, so the caller owns their field names
     * and pairing by index.
     */
    public static ExecuteResult<?> saveUsersInfo(String[] keys , String[] values){
        ExecuteResult execResult = executeResult;
        try {
            String requestBody = getRequestBody(keys,values,true);
            execResult = rest.getHttpService().savebaseinfo(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Passes null keys and values and returns whatever myinfo yields, typed as UsersEntity.
     */
    public static ExecuteResult<UsersEntity> getUsersInfo(){
        ExecuteResult execResult = executeResult;
        try{
            String requestBody = getRequestBody(null,null,true);
            execResult = rest.getHttpService().myinfo(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Passes null keys and values to the myparent endpoint.
     */
    public static ExecuteResult<ReferrerEntity> getReferrer(){
        ExecuteResult execResult = executeResult;
        try{
            String requestBody = getRequestBody(null,null,true);
            execResult = rest.getHttpService().myparent(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * imageurl is sent as a string under "uploadfile", and uploadtype under "uploadtype", inside
     * the encrypted args.
     */
    public static ExecuteResult<UrlEntity> uploadFile(String imageurl ,String uploadtype){
        ExecuteResult execResult = executeResult;
        try{
            String requestBody = getRequestBody(new String[]{"uploadfile","uploadtype"},
                    new String[]{imageurl,uploadtype},true);
            execResult = rest.getHttpService().uploadFile(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Uses the authenticated envelope even for the version check, so a token is included whenever
     * one is held.
     */
    public static ExecuteResult<VersionEntity> getVersion(){
        ExecuteResult execResult = executeResult;
        try{
            String requestBody = getRequestBody(null,null,true);
            execResult = rest.getHttpService().version(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }

    /**
     * Passes null keys and values to the ordernums endpoint, with the token attached.
     */
    public static ExecuteResult<OrderNumsEntity> getOrderNums(){
        ExecuteResult execResult = executeResult;
        try{
            String requestBody = getRequestBody(null,null,true);
            execResult = rest.getHttpService().ordernums(requestBody);
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return execResult;
    }
}
