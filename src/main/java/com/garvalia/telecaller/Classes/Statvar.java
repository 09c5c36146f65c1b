/*
 * SIP connection settings held in public, non-final static fields that any code can change at
 * runtime.
 */
package com.garvalia.telecaller.Classes;

public class Statvar{
    public static String sipprefix="79634";
    public static String sipdomainpath="203.0.113.47:5060";
    public static String sipusername="17100";
    public static String sipdomain="203.0.113.47";
    public static String sippassword="YOUR_SIP_PASSWORD";
}
