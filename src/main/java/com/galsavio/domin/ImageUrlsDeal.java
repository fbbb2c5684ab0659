package com.galsavio.domin;

/**
 * 处理后图片，filled by fastjson.
 */
public class ImageUrlsDeal extends ImageUrl {
}
