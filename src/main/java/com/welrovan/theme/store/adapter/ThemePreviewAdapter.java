/*
 * Binds a list of ThemeItem into grid cells, each showing a preview image, a title and a favorite
 * star with its count. The preview source depends on the item. For a local theme, the installed
 * package's preview comes first, and an existing preview file then replaces it. Otherwise a
 * preview URL is loaded through Picasso, and failing that a bundled drawable is chosen by package
 * name. Decoded bitmaps go into a small LRU cache of one-element slots. After the preview, the
 * favorite state is read from FavoriteStore and checked against the item's count. Each cell gets
 * fresh ItemClickListener and FavoriteClickListener instances, which reach back into this adapter
 * for its activity and favorite fields.
 */
package com.welrovan.theme.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welrovan.theme.FavoriteStore;
import com.welrovan.theme.R;
import com.welrovan.theme.store.ThemeTabActivity;
import com.welrovan.theme.store.bean.ThemeItem;
import com.welrovan.theme.store.config.DisplayConfig;
import com.welrovan.theme.store.util.BitmapUtil;
import com.welrovan.theme.store.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 
 * 主题列表内容adapter
 *
 */
public final class ThemePreviewAdapter extends BaseAdapter {
    private static final int PLACEHOLDER_RES;
    /**
     * Drawable names tried in this order when a theme package declares no theme_preview1 string;
     * the first one found wins.
     */
    public static final String[] previewNames;
    
    static {
        previewNames = new String[] { "theme_preview1", "theme_preview", "preview", "preview1", "themepreview" };
        PLACEHOLDER_RES = R.drawable.theme_default_preview;
    }
    
    private int columns;
    private boolean lowPriority = false;
    /** theme item's preview image width */
    private int itemWidth;
    /** theme item's preview image height */
    private int itemHeight;
    
    Activity activity;
    private Resources resources = null;
    /**
     * Keyed by package name for package previews and by path for preview files. The value is a
     * one-element array so the slot can be cached before decoding and filled in afterward.
     */
    private LruCache<String, Bitmap[]> bitmapCache;
    private List<ThemeItem> items;
    protected LayoutInflater inflater;
    
    public ThemePreviewAdapter(Context context, List<ThemeItem> list) {
        activity = (Activity) context;
        if(ThemeTabActivity.cacheResources) {
            resources = activity.getResources();
        }
        // sizeOf is not overridden, so each package or file counts as one entry and at most 10 are kept.
        bitmapCache = new LruCache<>(10);
        items = list;
        columns = activity.getResources().getInteger(R.integer.theme_grid_columns);
        // Example: width 1080, density 3 and 3 columns give (1080 - 4 * 14 * 3) / 3 = 304 px, and
        // the height becomes 541 px, leaving a 14 dp gap around and between the columns.
        itemWidth =
                (int) ((DisplayConfig.screenWidth - (columns + 1) * 14 * DisplayConfig.density) / columns);
        itemHeight = (int) (itemWidth * 1.78F);
        // set LayoutInflater service
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Decodes a preview file scaled to the item size and caches it by path, apart from the package
     * preview. An item with a null package name is decoded on every call. Returns null if decoding
     * fails.
     */
    private Bitmap loadPreview(int position, String path) {
        ThemeItem item = items.get(position);
        String packagename = item.packageName;
        Bitmap[] bitmaps = null;
        // Items with a null package name skip the cache for both lookup and insert.
        if (packagename != null) {
            bitmaps = bitmapCache.get(path);
        }
        if (bitmaps == null) {
            bitmaps = new Bitmap[1];
            if (packagename != null) {
                // The empty slot is cached before decoding, so a failed decode leaves a null slot
                // that the next call fills by decoding again.
                bitmapCache.put(path, bitmaps);
            }
        }
        if (bitmaps[0] == null) {
            bitmaps[0] = BitmapUtil.decodeFile(path, itemWidth, itemHeight);
            //if can't load,delete the preview file
            if((null == bitmaps[0]) && (null != path)) {
                try {
                    new File(path).delete();
                } catch (Exception e) {
                }
            }
        }
        return bitmaps[0];
    }
    
    /**
     * Finds and decodes the preview drawable of a theme package, caching it by package name.
     * Returns null when items is null or no package context can be had; otherwise it returns
     * whatever BitmapUtil.decodeResource gives.
     */
    private Bitmap loadPackagePreview(String packagename) {
        Bitmap[] bitmaps = null;
        if (packagename != null) {
            bitmaps = bitmapCache.get(packagename);
        }
        Context packageContext;
        // A cached slot holding a bitmap skips all package lookups; a missing or empty slot is
        // replaced by a fresh one.
        if (bitmaps == null || bitmaps[0] == null) {
            if(items == null) {
                return null;
            }
            try {
                packageContext = activity.createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled package falls back to this app's own context, so every resource
                // lookup below runs against the app's own resources.
                packageContext = activity;
            }
            if(null == packageContext) {
                return null;
            }
            
            bitmaps = new Bitmap[1];
            if (packagename != null) {
                bitmapCache.put(packagename, bitmaps);
            }
        } else {
            // A null context marks the cached case, so the decode below is skipped and the cached
            // bitmap is returned.
            packageContext = null;
        }
        
        if (bitmaps[0] == null && packageContext != null) {
        	Resources packageRes = packageContext.getResources();
        	int preId = 0;
        	// These known package names take their preview from a drawable in this app's package
        	// instead of one the theme declares.
        	if(packagename.equals("com.oro.launcher.Native")){
	        	preId = packageRes.getIdentifier("theme_preview_native", "drawable", activity.getPackageName());
	        }else if (packagename.equals("com.oro.launcher.o")) {
	        	preId = packageRes.getIdentifier("theme_preview_android_o", "drawable", activity.getPackageName());
	        }else if (packagename.equals("com.oro.launcher.o.round")) {
	        	preId = packageRes.getIdentifier("theme_preview_android_o_round", "drawable", activity.getPackageName());
	        }else if (packagename.equals("com.oro.launcher.o.teardrop")) {
	        	preId = packageRes.getIdentifier("theme_preview_android_o_teardrop", "drawable",
						activity.getPackageName());
	        }else if (packagename.equals("com.oro.launcher.o.square")) {
	        	preId = packageRes.getIdentifier("theme_preview_android_square", "drawable", activity.getPackageName());
	        }else if (packagename.equals("com.oro.launcher.o.ios")) {
	        	preId = packageRes.getIdentifier("theme_preview_android_ios", "drawable", activity.getPackageName());
	        }else if (packagename.equals("com.oro.launcher.o.s8")) {
	        	preId = packageRes.getIdentifier("theme_preview_android_s8", "drawable", activity.getPackageName());
	        }else if (packagename.equals("com.oro.launcher.o.s8_no_unity")) {
	        	preId = packageRes.getIdentifier("theme_preview_android_s8_no_unity", "drawable", activity.getPackageName());
	        }else {
		        Resources resources = packageContext.getResources();
		        // A theme may name its preview drawable through a theme_preview1 string resource.
		        // If that string names no drawable, preId drops back to 0 and the fixed names
		        // below are tried.
		        preId = resources.getIdentifier("theme_preview1", "string", 
		                    packageContext.getPackageName());
		        if (preId > 0) {
		            preId = resources.getIdentifier(resources.getString(preId), "drawable", 
		                    packageContext.getPackageName());
		        } 
		        if (preId == 0) {
		            for (int i = 0; i < previewNames.length; i++) {
		                preId = resources.getIdentifier(previewNames[i], "drawable", 
		                        packageContext.getPackageName());
		                if (preId > 0) {
		                    break;
		                }
		            }
		        }
	        }
	        
	        // If no candidate name matched, preId is still 0 when it reaches the decoder.
	        bitmaps[0] = BitmapUtil.decodeResource(packageRes, preId, itemWidth, itemHeight);
       }
        return bitmaps[0];
    }
    
    @Override
    public final int getCount() {
        // A null list counts as empty, but getItem does not guard against it.
        return items != null ? items.size() : 0;
    }
    
    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
    
    /**
     * Shared with FavoriteClickListener. After a bind they hold the values of the last row bound,
     * which is why the listener reloads them on each click.
     */
    Boolean isFavorite;
    int favoriteCount;
    
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as is, so every view it contains is reset below.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.theme_grid_item, parent, false);
        }
        
        rowView.findViewById(R.id.theme_item_layout);
        TextView titleView = (TextView) rowView.findViewById(R.id.theme_title);
        
        ImageView starView = (ImageView) rowView
                .findViewById(R.id.favorite_icon);
        final TextView countView = (TextView) rowView
                .findViewById(R.id.favorite_count);
        LinearLayout starLayout = (LinearLayout) rowView.findViewById(R.id.favorite_layout);
        // previewImage
        final ImageView previewView = (ImageView) rowView
                .findViewById(R.id.theme_preview_image);
        
        // The preview is forced to the size computed in the constructor, the same size the bitmaps
        // are decoded at.
        ViewGroup.LayoutParams lp = previewView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        previewView.setLayoutParams(lp);
        
        final ThemeItem bean = items.get(position);
        previewView.setOnClickListener(new ItemClickListener(this, bean, position));
        
        try {
            // A local theme first shows its package preview, which an existing preview file then
            // overrides below.
            if(!bean.isOnlineTheme) {
                Bitmap bitmap1 = loadPackagePreview(bean.packageName);
                if(bitmap1 != null) {
                    previewView.setImageBitmap(bitmap1);
                }
            }
            if (FileUtil.isFileExist(bean.previewPath)&&!bean.isOnlineTheme) {
                try {
                    Bitmap bitmap = loadPreview(position, bean.previewPath);
                    // An unreadable preview file is replaced by the placeholder and deleted, so
                    // later binds go to the URL or built-in branch instead.
                    if (bitmap == null) {
                        previewView.setImageResource(PLACEHOLDER_RES);
                        FileUtil.deleteFile(bean.previewPath);
                    } else {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        previewView.setImageDrawable(drawable);
                    }
                } catch (OutOfMemoryError e) {
                    // After an out-of-memory error, the cell shows the placeholder and the row is
                    // still bound.
                    System.gc();
                    previewView.setImageResource(PLACEHOLDER_RES);
                }
            }else if(bean.previewUrl != null){
                RequestCreator request = Picasso.with(activity).load(bean.previewUrl)
                        .placeholder(PLACEHOLDER_RES);
                // lowPriority chooses the request priority, which is HIGH while it is false.
                if (!lowPriority) {
                    request.priority(Picasso.Priority.HIGH);
                } else {
                    request.priority(Picasso.Priority.LOW);
                }
                request.into(previewView);
            } else {
                // A null package name makes this switch throw a NullPointerException, which the
                // outer catch turns into the placeholder. Names not listed leave the image as it
                // is.
                switch (bean.packageName) {
                    case "com.oro.launcher.Native":
                        int preId1 = activity.getResources().getIdentifier("theme_preview_native", "drawable",activity.getPackageName());
                        Picasso.with(activity).load(preId1).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                    case "com.oro.launcher.o":
                        int preId2 = activity.getResources().getIdentifier("theme_preview_android_o", "drawable",activity.getPackageName());
                        Picasso.with(activity).load(preId2).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                    case "com.oro.launcher.o.square":
                        int preId3 = activity.getResources().getIdentifier("theme_preview_android_square", "drawable", activity.getPackageName());
                        Picasso.with(activity).load(preId3).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                    case "com.oro.launcher.o.round":
                        int preId4 = activity.getResources().getIdentifier("theme_preview_android_o_round", "drawable",activity.getPackageName());
                        Picasso.with(activity).load(preId4).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                    case "com.oro.launcher.o.teardrop":
                        int preId5 = activity.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable",activity.getPackageName());
                        Picasso.with(activity).load(preId5).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                    case "com.oro.launcher.o.s8":
                        int preId6 = activity.getResources().getIdentifier("theme_preview_android_s8", "drawable", activity.getPackageName());
                        Picasso.with(activity).load(preId6).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                    case "com.oro.launcher.o.s8_no_unity":
                        int preId7 = activity.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", activity.getPackageName());
                        Picasso.with(activity).load(preId7).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                    case "com.oro.launcher.o.ios":
                        int preId8 = activity.getResources().getIdentifier("theme_preview_android_ios", "drawable", activity.getPackageName());
                        Picasso.with(activity).load(preId8).placeholder(PLACEHOLDER_RES).into(previewView);
                        break;
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            previewView.setImageResource(PLACEHOLDER_RES);
        } catch (Exception e) {
            previewView.setImageResource(PLACEHOLDER_RES);
        }
        titleView.setText(bean.name);
        // Both values are written to the shared adapter fields, not to locals.
        favoriteCount = FavoriteStore.getFavoriteCount(activity, bean.name, bean.favoriteCount);
        isFavorite = FavoriteStore.isFavorite(activity, bean.name);
        // the stored count may exceed the item's count only by 0 or 1; otherwise reset it
        if (favoriteCount - bean.favoriteCount > 1 || favoriteCount - bean.favoriteCount < 0) {
            // Example: an item count of 5 with a stored 7 differs by 2, so both are reset to 5; a
            // stored 6 is kept, as it reflects this user's own favorite.
            favoriteCount = bean.favoriteCount;
            FavoriteStore.setFavoriteCount(activity, bean.name, favoriteCount);
        }
        countView.setText("" + favoriteCount);
        // The stored flag wins over whatever the item carried, so the star and
        // FavoriteClickListener start from the same state.
        bean.isFavorite = isFavorite;
        if (bean.isFavorite) {
            starView
                    .setImageResource(R.drawable.ic_favorite_checked);
        } else {
            starView
                    .setImageResource(R.drawable.ic_favorite_normal);
            
        }
        
        // A new listener per bind ties the click to this row's current item and views.
        starLayout.setOnClickListener(new FavoriteClickListener(this, bean, countView, starView));
        
        // The bound ThemeItem is kept as the row's tag so code holding the row can get its item
        // back.
        rowView.setTag(bean);
        return rowView;
    }
    
}
