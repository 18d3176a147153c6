/*
 * Reuses the service agreement screen, only choosing another page and title in the constructor.
 */
package com.example.xcxyewu;

//隐私政策：与服务协议同一样式，载入同一站点的 private.html
public class activity_private extends activity_server {

    public activity_private() {
        page = "private.html";
        title = "隐私政策";
    }
}
