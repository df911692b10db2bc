package cn.talsarex.www.RZGD_WLTX;

//申请已提交
public class my_sq_result extends my_sq_waite {
}
