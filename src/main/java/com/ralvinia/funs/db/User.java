/*
 * Holds the signed-in user's profile and wallet values as mutable static fields, so any class
 * reads and writes one process-wide copy without creating an instance.
 */
package com.ralvinia.funs.db;

public class User {
   //基本信息
   public static int gold = 0;//金币
   public static int diamond = 0;//钻石
   
   public static String  account= "";
   public static String  pwd= "";
   public static String  mobile= "";
   public static String   name= "哈哈";
   public static String   icon= "";
   public static String   nickName= "哈哈我最帅";
   public static String   address= "";
   public static String   birthday= "";
   /**
    * cityId, countyId and idCard have no initializer, so they start as null, while the other text
    * fields start as empty or fixed strings.
    */
   public static String   cityId;
   public static String   countyId;
   public static String   educationId= "1";
   public static String   email= "";
   public static String   idCard;
   public static String   incomeId = "1";
   public static String   nationId= "";
   public static String   provinceId= "1";
   public static String   sex= "0";
}
