package cn.talsarex.www.RZGD_WLTX;

//申请未通过
public class my_sq_fail extends my_sq_waite {
}
