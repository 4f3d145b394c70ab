/*
 * Static helpers over ActiveAndroid for two tables: stored message or order records (MsgInfo) and
 * cart products (ComProduct). Each helper builds one Select, Delete or Update query, or calls
 * Model.save, and runs it at once with execute(). No transaction spans two calls. Message rows are
 * matched by orderId or filtered by userId. Cart rows are matched by productId, so an update or
 * delete changes every row that shares that key.
 */
package com.hz.DBUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.user.model.MsgInfo;
import com.velrino.hz.ComProduct;

import java.util.List;

public class DBUtils {
    /**
     * 收藏
     */
    public static void collect(MsgInfo info){
       if (info != null){
           // save() inserts the row when the model is new and updates it otherwise; a null info
           // writes nothing.
           info.save();
       }
    }
    /**
     * 查询所有
     */
    public static List<MsgInfo> QueryAll(String userId){
        // Only rows whose userId equals the given userId are returned, newest saved first by
        // descending id.
        List<MsgInfo> infos = new Select().from(MsgInfo.class).where("userId = ?",userId).orderBy("id DESC").execute();
        return infos;
    }
    /**
     * 删除订单
     * @param msgInfo
     */
    public static void deleteOder(MsgInfo msgInfo){
        // Removes every MsgInfo row with this orderId, not only the row behind msgInfo.
        new Delete().from(MsgInfo.class).where("orderId = ?",msgInfo.getOrderId()).execute();
    }
    public static void upData(MsgInfo info,Boolean checkTag){
        // Sets isNew on every row sharing the order's orderId.
        new Update(MsgInfo.class).set("isNew = ?",checkTag).where("orderId = ?",info.getOrderId()).execute();
    }

    /////////////////////////////////////////////以下是购物车///////////////////////////////////////////////////////


    public static void comCllect(ComProduct info){
        if (info != null){
            info.save();
        }
    }
    public static List<ComProduct> Query(){
        // Returns the whole cart, newest first by descending id; an empty cart gives an empty
        // list.
        List<ComProduct> infos = new Select().from(ComProduct.class).orderBy("id DESC").execute();
        return infos;
    }

    public static List<ComProduct> QueryById(long productId){
        List<ComProduct> infos = new Select().from(ComProduct.class).where("productId = ?",productId).orderBy("id DESC").execute();
        return infos;
    }
    //删除一个商品
    public static void reMove(long productId){
        // Deletes all rows with this productId, so duplicate entries for one product go together.
        new Delete().from(ComProduct.class).where("productId = ?",productId).execute();
    }
    //删除所有
    public static void reMoveAll(){
        // No where clause: this empties the whole cart table.
        new Delete().from(ComProduct.class).execute();
    }

    //改变商品数量
    public static void upDataInfo(long productId,int num){
        new Update(ComProduct.class).set("quantity = ?",num).where("productId = ?",productId).execute();
    }

    //改变单个商品的选中状态
    public static void upDataItemCheck(long productId,boolean isCheck){
        new Update(ComProduct.class).set("isCheck = ?",isCheck).where("productId = ?",productId).execute();
    }

    //全选 / 全不选
    public static void upDataCheck(boolean isAllCheck){
        // No where clause, so every cart row gets the same isCheck value at once.
        new Update(ComProduct.class).set("isCheck = ?",isAllCheck).execute();
    }

}
