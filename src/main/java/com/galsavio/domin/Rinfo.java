package com.galsavio.domin;

/**
 * 反馈，filled by fastjson. No field of it is read anywhere, so it keeps none.
 */
public class Rinfo {

}
