/*
 * Fetches and deletes the user's messages. Each list call sends an authenticated encrypted body,
 * casts the response's res to its own entity-list type and returns that type's message list. Any
 * RuntimeException is printed and turns into a null return. This includes a ClassCastException
 * from an unexpected res type or a NullPointerException when res is absent. Callers therefore get
 * null both on failure and when the server list itself is null.
 */
package com.bratera.site.rest.command;

import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.Message;
import com.bratera.site.rest.entity.MoneyMessage;
import com.bratera.site.rest.entity.OrderMessage;
import com.bratera.site.rest.entity.SystemMessage;
import com.bratera.site.rest.entitylist.MessageEntityList;
import com.bratera.site.rest.entitylist.MoneyMessageEntityList;
import com.bratera.site.rest.entitylist.OrderMessageEntityList;
import com.bratera.site.rest.entitylist.SystemEntityList;

import java.util.List;

public class CommandManagerMessage extends CommandManager {

    /**
     * Passes null keys and values; no paging argument is sent for this list.
     */
    public static List<Message> getMessageList(){
        List<Message> list = null;
        try{
            String requestBody = getRequestBody(null,null,true);
            ExecuteResult execResult = rest.getHttpService().getMessageList(requestBody);
            MessageEntityList res = (MessageEntityList)execResult.getRes();
            list = res.getMessageList();
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return list;
    }

    /**
     * Returns the server's code, or -1 when building or sending throws. msgIds goes out unchanged
     * under "ids".
     */
    public static int deleteMessage(String msgIds){
        int code = -1;
        try{
            String requestBody = getRequestBody(new String[]{"ids"}, new String[]{msgIds},true);
            ExecuteResult execResult = rest.getHttpService().deleteMessage(requestBody);
            code = execResult.getCode();
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }

        return code;
    }

    public static List<MoneyMessage> getMoneyMessageList(int page){
        List<MoneyMessage> list = null;
        try{
            // page is sent as its decimal string, so page 2 becomes "2".
            String requestBody = getRequestBody(new String[] { "page" }, new String[] { page + "" }, true);
            ExecuteResult execResult = rest.getHttpService().getMoneyMessageList(requestBody);
            MoneyMessageEntityList res = (MoneyMessageEntityList)execResult.getRes();
            list = res.getMessageList();
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return list;
    }

    /**
     * Same flow as getMoneyMessageList, but against the order-message endpoint and cast to
     * OrderMessageEntityList.
     */
    public static List<OrderMessage> getOrderMessageList(int page){
        List<OrderMessage> list = null;
        try{
            String requestBody = getRequestBody(new String[] { "page" }, new String[] { page + "" }, true);
            ExecuteResult execResult = rest.getHttpService().getOrderMessageList(requestBody);
            OrderMessageEntityList res = (OrderMessageEntityList)execResult.getRes();
            list = res.getMessageList();
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return list;
    }

    /**
     * Same paging flow, against the system-message endpoint and cast to SystemEntityList.
     */
    public static List<SystemMessage> getSystemList(int page){
        List<SystemMessage> list = null;
        try{
            String requestBody = getRequestBody(new String[] { "page" }, new String[] { page + "" }, true);
            ExecuteResult execResult = rest.getHttpService().getSYSMessageList(requestBody);
            SystemEntityList res = (SystemEntityList)execResult.getRes();
            list = res.getMessageList();
        }catch (RuntimeException ex){
            System.out.println("错误:" + ex.getMessage());
        }
        return list;
    }
}
