/*
 * Gson fills these fields by name from the server's JSON reply; ResultSate holds "true" on
 * success.
 */
package Model;

//接口返回的结果
public class T_ResultInfo {
    public String ResultSate;
    public String Message;
    public String ReturnValue;
}
