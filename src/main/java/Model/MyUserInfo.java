/*
 * Static sign-in flag and login name, set after a successful login.
 */
package Model;

//登录的用户
public class MyUserInfo {
    public static boolean LoginTrue = false;
    public static String LoginName = "";
}
