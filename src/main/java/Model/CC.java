/*
 * Static state shared by all screens: verification-step flags, set to 1 once a step is accepted,
 * and the amount and term chosen at home.
 */
package Model;

//认证的完成情况（1 已认证）与首页选的借款金额和期限
public class CC {
    public static int is_user_info_vcard = 0;
    public static int is_user_info_base = 0;
    public static int is_user_info_contact = 0;
    public static int is_user_info_yunyingshang = 0;
    public static String selJinE;
    public static String selqixian;
}
