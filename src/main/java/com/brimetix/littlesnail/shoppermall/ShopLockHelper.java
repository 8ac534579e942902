/*
 * Maps shop order and lock codes to display resources: a lock state code string to localized
 * status text, a lock category and color to a drawable id, and a color to the matching image URL
 * inside an order's goods image bean. All three are stateless static lookups over fixed string
 * keys.
 */
package com.brimetix.littlesnail.shoppermall;

import android.content.Context;
import android.text.TextUtils;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.shoppermall.beans.OrderDetailBean;

public class ShopLockHelper {
    /**
     * 根据锁状态返回对应的状态文字，未知状态返回空串
     * @param context
     * @param state
     * @return
     */
    public static String getLockStateText(Context context,String state){
        // Codes are compared as whole strings, so "01" or " 1" match nothing. TextUtils.equals
        // accepts null, so a null state falls through to the empty string.
        if (TextUtils.equals("0", state)) {
            return context.getResources().getString(R.string.lockstate_tobeinstalled);
        } else if (TextUtils.equals("1", state)) {
            return context.getResources().getString(R.string.lockstate_inthetrial);
        } else if (TextUtils.equals("2", state)) {
            return context.getResources().getString(R.string.lockstate_tobedismantled);
        } else if (TextUtils.equals("3", state)) {
            return context.getResources().getString(R.string.lockstate_hasbeenremoved);
        } else if (TextUtils.equals("4", state)) {
            return context.getResources().getString(R.string.lockstate_completed);
        } else if (TextUtils.equals("5", state)) {
            return context.getResources().getString(R.string.lockstate_cancel);
        } else if (TextUtils.equals("6", state)) {
            return context.getResources().getString(R.string.lockstate_payinstallation);
        } else if (TextUtils.equals("7", state)) {
            return context.getResources().getString(R.string.lockstate_payrefund);
        } else if (TextUtils.equals("8", state)) {
            return context.getResources().getString(R.string.lockstate_havearefund);
        } else if (TextUtils.equals("9", state)) {
            return context.getResources().getString(R.string.lockstate_payment);
        } else if (TextUtils.equals("10", state)) {
            return context.getResources().getString(R.string.lockstate_fail);
        }
        return "";
    }

    /**
     * Only the "zhiwen" category varies by color. An unknown or null color gives the red drawable,
     * and every category other than "zhiwen", including null, gets the same image as "hongmo".
     */
    public static int getLockImageRes(String category,String lockColor){
        if (TextUtils.equals("zhiwen",category)){
            if (TextUtils.equals(lockColor,"black")){
                return R.drawable.lock_zhiwen_black;
            }else if (TextUtils.equals(lockColor,"gold")){
                return R.drawable.lock_zhiwen_gold;
            }else if (TextUtils.equals(lockColor,"red")){
                return R.drawable.lock_zhiwen_red;
            }else if (TextUtils.equals(lockColor,"sliver")){
                return R.drawable.lock_zhiwen_silver;
            }else {
                return R.drawable.lock_zhiwen_red;
            }
        }else if (TextUtils.equals("hongmo",category)){
            return R.drawable.lock_hongmo;
        }else {
            return R.drawable.lock_hongmo;
        }
    }

    /**
     * Uses the same color keys as getLockImageRes, including "sliver" as written. An unmatched
     * color returns an empty string without reading the bean. A matched color reads from
     * goodsImageBean, which must then be non-null.
     */
    public static String getGoodsImageUrl(String color, OrderDetailBean.GoodsImageBean goodsImageBean){
        if (TextUtils.equals("black",color)){
            return goodsImageBean.getBlack();
        }else if (TextUtils.equals("gold",color)){
            return goodsImageBean.getGold();
        }else if (TextUtils.equals("red",color)){
            return goodsImageBean.getRed();
        }else if (TextUtils.equals("sliver",color)){
            return goodsImageBean.getSliver();
        }else {
            return "";
        }

    }
}
