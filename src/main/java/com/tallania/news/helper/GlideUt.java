/*
 * Holds four Glide RequestOptions presets. Two only substitute an error image; two, for article
 * images and user avatars, also show a placeholder while loading and disable animation.
 */
package com.tallania.news.helper;

import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.quanjiao.R;

public class GlideUt {

    RequestOptions options_ierror = new RequestOptions().error(R.drawable.img_placeholder);
    RequestOptions options_uerror = new RequestOptions().error(R.drawable.icon_user);

    RequestOptions mImgOptions = new RequestOptions()
            .dontAnimate()
            .placeholder(R.drawable.img_placeholder)
            .error(R.drawable.img_placeholder);
    RequestOptions mUserOptions = new RequestOptions()
            .placeholder(R.drawable.icon_user)
            .dontAnimate()
            .error(R.drawable.icon_user);
}
