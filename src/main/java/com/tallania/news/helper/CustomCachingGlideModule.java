/*
 * Configures Glide's caches when Glide is built. The memory cache and the bitmap pool each get one
 * tenth of the app's maximum heap, and the disk cache gets 100 MB in a folder named by app_en_name
 * inside the directory from Utils.getDiskCacheDir. registerComponents adds nothing, so Glide keeps
 * its default loaders.
 */
package com.tallania.news.helper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.tallania.news.quanjiao.R;

/**
 * 自定义配置
 */

public class CustomCachingGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();    // 获取最大的运行内存
        // 设置图片缓存大小为程序最大可用内存的1/10
        int memoryCacheSize = maxMemory / 10;
        // The size comes from integer division of the heap limit narrowed to int: a 256 MB heap
        // (268435456 bytes) gives 26843545 bytes. The bitmap pool below gets the same amount, so
        // together they take one fifth of the heap.
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        context.getExternalCacheDir();
        String path = Utils.getDiskCacheDir(context);
        // 1024 * 1024 * 100 = 104857600 bytes; past this size the cache evicts its least recently
        // used entries.
        int diskCacheSize = 1024 * 1024 * 100;                       //最多可以缓存多少字节的数据
        builder.setDiskCache(new DiskLruCacheFactory(path,context.getString(R.string.app_en_name), diskCacheSize)); //设置磁盘缓存大小
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));    //创建图片缓存池对象
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // register ModelLoaders here.
    }
}
