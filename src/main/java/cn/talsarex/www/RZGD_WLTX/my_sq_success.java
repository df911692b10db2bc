package cn.talsarex.www.RZGD_WLTX;

//申请已通过
public class my_sq_success extends my_sq_waite {
}
