/*
 * Static helpers with no instance state apart from one shared Random that every random pick draws
 * from. Overloads and wrappers funnel into a few private paths: ConvertToHashTable(ary) and the
 * GetRandom* array helpers delegate to their fuller versions, intents go through startIntent,
 * package lookups through getPackageInfo, files through storageFile and readText, and web requests
 * through open. Most helpers turn a failure into a plain default such as "", null, 0 or the
 * current time rather than throwing. Only play8 and getBitmapFromAsset declare IOException for the
 * caller to handle.
 */
package my.card.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Static helpers shared by the card library: data parsing, random picks, bitmaps, storage,
 * network, sound and the ordinary intents of the store and other apps.
 */
public class MyTools {
    /**
     * One generator shared by GetRandom and GetRandomCount2, so picks made in a row come from a
     * single sequence.
     */
    static final Random random = new Random();

    // ---- data ----

    /**
     * Each entry is split at its first '|': "cat|Y|..." gives key "cat" and value "Y|...".
     */
    public static Hashtable<String, String> ConvertToHashTable(String[] ary) {
        // The separator is the single character "|", so only the first bar splits and any later
        // bars stay in the value.
        return ConvertToHashTable(ary, "|");
    }

    /**
     * Each entry is split at its first sep: "a=1" gives key "a" and value "1"; an entry without
     * sep maps to "" and an empty entry is skipped.
     */
    public static Hashtable<String, String> ConvertToHashTable(String[] ary, String sep) {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        // A null or empty entry is skipped. Duplicate keys keep the last entry, because
        // Hashtable.put overwrites: {"a=1", "a=2"} gives a -> "2".
        for (String s : ary) {
            if (s == null || s.isEmpty()) continue;
            int pos = s.indexOf(sep);
            if (pos < 0) ht.put(s, "");
            else ht.put(s.substring(0, pos), s.substring(pos + sep.length()));
        }
        return ht;
    }

    /**
     * The text after start up to the next end; "" when either is absent.
     */
    public static String CutString(String text, String start, String end) {
        if (text == null) return "";
        // Only the first occurrence of start counts.
        int p1 = text.indexOf(start);
        if (p1 < 0) return "";
        p1 += start.length();
        // The search for end begins after start, so for "<b>hi</b>" with "<b>" and "</b>" p1 is 3,
        // p2 is 5 and the result is "hi".
        int p2 = text.indexOf(end, p1);
        if (p2 < 0) return "";
        return text.substring(p1, p2);
    }

    public static float TryParseFloat(String s, float defaultValue) {
        try {
            // Surrounding spaces are trimmed first. A null s throws on trim and is caught like any
            // parse failure, so it also yields defaultValue.
            return Float.parseFloat(s.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static int TryParseInt(String s, int defaultValue) {
        try {
            // " 42 " gives 42, while "4.2", "" and null each give defaultValue.
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static String JoinString(Integer[] ary, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ary.length; i++) {
            if (i > 0) sb.append(sep);
            // StringBuilder writes a null element as "null". {1, 2, 3} joined with "," gives
            // "1,2,3", and an empty array gives "".
            sb.append(ary[i]);
        }
        return sb.toString();
    }

    public static Integer[] ConvertStringArrayToIntegerArray(String[] ary) {
        Integer[] result = new Integer[ary.length];
        for (int i = 0; i < ary.length; i++) {
            // Unlike TryParseInt there is no fallback: one entry that is not a whole number throws
            // NumberFormatException and no array is returned.
            result[i] = Integer.parseInt(ary[i].trim());
        }
        return result;
    }

    // ---- random ----

    /**
     * A random whole number from min to max, both included.
     */
    public static int GetRandom(int min, int max) {
        // nextInt(n) returns 0..n-1, so adding min gives min..max. For 3 and 5, n is 3 and the
        // result is 3, 4 or 5; max below min makes n non-positive and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * count distinct values from min to max: the include values first, then random others not in
     * exclude; when too few are left outside exclude, the rest come from it. Fewer than count
     * come back only when the range itself is too small.
     */
    public static List<Integer> GetRandomCount2(int min, int max, int count, int[] include, ArrayList<Integer> exclude) {
        List<Integer> result = new ArrayList<Integer>();
        if (include != null) {
            for (int v : include) {
                // include values outside the range, repeated, or beyond count are dropped, and the
                // kept ones stay in their given order.
                if (result.size() < count && v >= min && v <= max && !result.contains(v)) result.add(v);
            }
        }
        List<Integer> others = new ArrayList<Integer>();
        List<Integer> excluded = new ArrayList<Integer>();
        // Each value in range not already chosen goes to one of two pools, depending on whether
        // exclude lists it.
        for (int v = min; v <= max; v++) {
            if (result.contains(v)) continue;
            if (exclude != null && exclude.contains(v)) excluded.add(v);
            else others.add(v);
        }
        Collections.shuffle(others, random);
        Collections.shuffle(excluded, random);
        // Both pools are shuffled and the excluded pool is appended after the others, so excluded
        // values are taken only after every other value is used. Example: range 1..5, count 3,
        // include {2, 9}, exclude [1, 3, 4] gives 2, then 5, then one of 1, 3 or 4.
        others.addAll(excluded);
        for (int i = 0; i < others.size() && result.size() < count; i++) {
            result.add(others.get(i));
        }
        return result;
    }

    public static Integer[] GetRandomCount(int min, int max, int count, int[] include) {
        // Passing no exclude list means every value in range is equally eligible after the include
        // values.
        return GetRandomCount2(min, max, count, include, null).toArray(new Integer[0]);
    }

    public static Integer[] GetRandomArray(int min, int max, int count, ArrayList<Integer> exclude) {
        return GetRandomCount2(min, max, count, null, exclude).toArray(new Integer[0]);
    }

    // ---- app and device ----

    /**
     * 0 when no resource of that type and name exists.
     */
    public static int getResourceIdByName(Context ctx, String type, String name) {
        // The lookup runs in this app's own package.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    static PackageInfo getPackageInfo(Context ctx, String packageName) throws PackageManager.NameNotFoundException {
        // An empty packageName stands for this app. An unknown package throws
        // NameNotFoundException, which every caller here catches.
        return ctx.getPackageManager().getPackageInfo(packageName.isEmpty() ? ctx.getPackageName() : packageName, 0);
    }

    public static String GetAppVerStr(Context ctx) {
        try {
            // Any failure reading the package info becomes "".
            return getPackageInfo(ctx, "").versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    public static int GetAppVerCode(Context ctx) {
        try {
            return getPackageInfo(ctx, "").versionCode;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * packageName "" means this app; now when it is unknown.
     */
    public static Date GetAppFirstInstallTime(Context ctx, String packageName) {
        try {
            // firstInstallTime is in milliseconds since the epoch, which is what Date takes.
            return new Date(getPackageInfo(ctx, packageName).firstInstallTime);
        } catch (Exception ex) {
            return new Date();
        }
    }

    /**
     * Whole days from dt1 to dt2, as text.
     */
    public static String GetDaysBetweenTwoDate2(Date dt2, Date dt1) {
        // Long division drops the remainder toward zero, so 36 hours gives "1" and minus 36 hours
        // gives "-1".
        return String.valueOf((dt2.getTime() - dt1.getTime()) / (24L * 60 * 60 * 1000));
    }

    public static boolean isProVersion(Context ctx) {
        // A plain substring test on the lower-cased package name: any name containing ".pro"
        // anywhere counts.
        return ctx.getPackageName().toLowerCase().contains(".pro");
    }

    public static String GetScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Gives text such as "1080 x 1920 px, 420 dpi".
        return dm.widthPixels + " x " + dm.heightPixels + " px, " + dm.densityDpi + " dpi";
    }

    public static int GetPixFromDipResource(Context ctx, int dimenResId) {
        // getDimensionPixelSize converts the dimension to whole pixels, rounding, and keeps any
        // non-zero size at least one pixel.
        return ctx.getResources().getDimensionPixelSize(dimenResId);
    }

    public static boolean isInternetConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- intents ----

    public static void GotoPlayMarket(Context ctx) {
        GotoPlayMarket(ctx, ctx.getPackageName());
    }

    /**
     * Opens the store page of the package; the web page when no store app is there.
     */
    public static void GotoPlayMarket(Context ctx, String packageName) {
        try {
            // startActivity throws ActivityNotFoundException when nothing handles the market
            // scheme, and that triggers the web fallback. A failure of the fallback itself is not
            // caught.
            startIntent(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            startIntent(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    static void startIntent(Context ctx, Intent it) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(ctx instanceof Activity)) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    public static void shareTo(Context ctx, String subject, String text, String title) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser wraps the send intent, so the user picks the target app under the given
        // title every time.
        startIntent(ctx, Intent.createChooser(it, title));
    }

    /**
     * Starts the installed app; false when it isn't installed.
     */
    public static boolean RunApp(Context ctx, String packageName) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // entry; both give false.
        Intent it = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (it == null) return false;
        startIntent(ctx, it);
        return true;
    }

    public static boolean CheckAppExist(Context ctx, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is thrown away.
            getPackageInfo(ctx, packageName);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Ends the screen and the process, so the managers that the quit destroyed start anew.
     */
    public static void QuitApp(Activity a) {
        a.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // ---- dialogs and sound ----

    public static void ShowDialog1(Context ctx, String title, String msg) {
        // A null listener on the positive button means OK only dismisses the dialog.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static Toast ShowToastMsg(Context ctx, int resId, int duration, int gravity, int x, int y) {
        Toast t = Toast.makeText(ctx, resId, duration);
        // The toast comes back to the caller so it can be cancelled, or shown again through
        // ShowToastMsg2 with a new text and position.
        ShowToastMsg2(t, resId, duration, gravity, x, y);
        return t;
    }

    public static void ShowToastMsg2(Toast t, int resId, int duration, int gravity, int x, int y) {
        t.setText(resId);
        t.setDuration(duration);
        t.setGravity(gravity, x, y);
        t.show();
    }

    /**
     * Plays the clip from the start; a missing or unreadable clip throws. The descriptor is closed
     * once the player has the clip (or failed to take it).
     */
    public static void play8(MediaPlayer mp, AssetFileDescriptor afd) throws IOException {
        try {
            // reset puts the player back in its idle state, so a player that already played or
            // failed can take a new source.
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
        // prepare loads the clip synchronously, so this call blocks until the clip is ready.
        mp.prepare();
        mp.start();
    }

    public static void play_resid(Context ctx, int resId) {
        MediaPlayer mp = MediaPlayer.create(ctx, resId);
        // MediaPlayer.create returns null when the resource cannot be loaded, and then nothing
        // plays.
        if (mp == null) return;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each call builds its own player, and the caller gets no handle to it, so it
                // releases itself when playback ends.
                mp.release();
            }
        });
        mp.start();
    }

    // ---- views ----

    public static int getRelativeLeft(View v) {
        // The offsets add up the parent chain and stop below the root view, so the result is
        // relative to the root. Stopping also happens when the parent is not a View, as at the top
        // of a window.
        if (!(v.getParent() instanceof View) || v.getParent() == v.getRootView()) return v.getLeft();
        return v.getLeft() + getRelativeLeft((View) v.getParent());
    }

    public static int getRelativeTop(View v) {
        if (!(v.getParent() instanceof View) || v.getParent() == v.getRootView()) return v.getTop();
        return v.getTop() + getRelativeTop((View) v.getParent());
    }

    public static void SetClickableToViewGroup(ViewGroup vg, boolean clickable) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setClickable(clickable);
            // Recurses into every descendant; the group vg itself keeps its own clickable state.
            if (child instanceof ViewGroup) SetClickableToViewGroup((ViewGroup) child, clickable);
        }
    }

    /**
     * The image darkens while a finger is on it; the click itself goes on as usual.
     */
    public static void addClickEffectToImageView(ImageView iv) {
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView img = (ImageView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // SRC_ATOP tints only the pixels the image already covers, so transparent
                    // parts stay clear.
                    img.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    img.clearColorFilter();
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // and click still run. Setting this listener replaces any touch listener set
                // before.
                return false;
            }
        });
    }

    /**
     * The view fades while a finger is on it.
     */
    public static void addClickEffectToView(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }

    /**
     * The view blinks for duration milliseconds a blink, three times.
     */
    public static void addFlashBorderAnimation(Context ctx, View v, int duration) {
        Animation am = new AlphaAnimation(1f, 0.2f);
        am.setDuration(duration);
        am.setRepeatMode(Animation.REVERSE);
        // REVERSE with 5 repeats runs the animation six times, fading out and back in three times
        // and ending fully opaque. ctx is not used.
        am.setRepeatCount(5);
        v.startAnimation(am);
    }

    static void setSaturation(ImageView iv, float saturation, float scale) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        // After desaturating, the scale matrix multiplies red, green and blue by scale and keeps
        // alpha: 0 turns every pixel black, 1 leaves the grey image.
        cm.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, 1, 0}));
        iv.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public static void SetImageViewToBlack(ImageView iv) {
        setSaturation(iv, 0f, 0f);
    }

    public static void SetImageViewToGrayscale(ImageView iv) {
        setSaturation(iv, 0f, 1f);
    }

    public static void SetImageViewToOrg(ImageView iv) {
        iv.clearColorFilter();
    }

    // ---- bitmaps ----

    public static Bitmap getBitmapFromAsset(Context ctx, String path) throws IOException {
        InputStream in = ctx.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static Bitmap RotateBitmap(Bitmap bmp, float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Width and height swap for 90 or 270 degrees. The last argument smooths the rotated
        // pixels.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    /**
     * Every visible pixel turns black; transparency stays.
     */
    public static Bitmap setBitmapToBlack(Bitmap bmp) {
        // Draws into a new bitmap, so bmp itself is left unchanged.
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
        new Canvas(out).drawBitmap(bmp, 0, 0, p);
        return out;
    }

    /**
     * A width x height bitmap with the picture stretched to scale times that size, centred;
     * filter 1 smooths the scaling.
     */
    public static Bitmap resizeBitmapFitXY(Bitmap bmp, int width, int height, float scale, int filter) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float w = width * scale, h = height * scale;
        // The destination is centred. For 100 x 50 at scale 0.8 it is 80 x 40, from (10, 5) to
        // (90, 45); a scale above 1 crops the edges.
        RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        Paint p = new Paint();
        p.setFilterBitmap(filter == 1);
        new Canvas(out).drawBitmap(bmp, null, dst, p);
        return out;
    }

    /**
     * The picture shrunk by the ratios inside a bitmap of the same size, centred.
     */
    public static Bitmap shrinkBitmapByRatio(Bitmap bmp, float ratioX, float ratioY) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float w = width * ratioX, h = height * ratioY;
        // For a 200 x 100 picture with both ratios 0.5, the picture lands at (50, 25) to (150, 75)
        // and the border stays transparent.
        RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        Paint p = new Paint();
        p.setFilterBitmap(true);
        new Canvas(out).drawBitmap(bmp, null, dst, p);
        return out;
    }

    /**
     * top drawn over bottom with the given opacity (1 = opaque).
     */
    public static Bitmap OverlayTwoBitmaps(Bitmap bottom, Bitmap top, float alpha) {
        Bitmap out = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawBitmap(bottom, 0, 0, null);
        Paint p = new Paint();
        // alpha is scaled to 0..255, so 0.5 gives Math.round(127.5) = 128.
        p.setAlpha(Math.round(alpha * 255));
        // top is stretched to the size of bottom, whatever its own size.
        c.drawBitmap(top, null, new Rect(0, 0, out.getWidth(), out.getHeight()), p);
        return out;
    }

    public static Bitmap RoundCornerImage(Bitmap bmp, int radius) {
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        // The rounded rectangle is drawn first as a mask.
        c.drawRoundRect(new RectF(rect), radius, radius, p);
        // SRC_IN keeps the picture only where the mask has already painted, so the corners outside
        // the rounded rectangle stay transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bmp, rect, rect, p);
        return out;
    }

    // ---- storage and network ----

    static File storageFile(Context ctx, String path, String fileName) {
        // Files live under the app's private files directory, in the sub-folder path.
        return new File(new File(ctx.getFilesDir(), path), fileName);
    }

    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here even when reading fails, so callers hand over ownership of
            // it.
            in.close();
        }
    }

    public static String GetRawFileText(Context ctx, int resId) {
        try {
            return readText(ctx.getResources().openRawResource(resId));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * "" when the file is absent.
     */
    public static String GetTextFromStorage(Context ctx, String path, String fileName) {
        try {
            // A missing file makes FileInputStream throw, and that lands in the catch below along
            // with any read error.
            return readText(new FileInputStream(storageFile(ctx, path, fileName)));
        } catch (Exception ex) {
            return "";
        }
    }

    public static void SaveTextToStorage(Context ctx, String text, String path, String fileName) {
        File f = storageFile(ctx, path, fileName);
        // mkdirs creates any missing folders in path before the write; an existing file is
        // overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Any write failure is swallowed, so the caller cannot tell whether the text was
            // saved.
            out.write(text.getBytes("UTF-8"));
        } catch (Exception ex) {
        }
    }

    /**
     * null when the file is absent.
     */
    public static Bitmap GetBitmapFromStorage(Context ctx, String path, String fileName) {
        File f = storageFile(ctx, path, fileName);
        // decodeFile also returns null when the file exists but is not a readable image.
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public static void SaveBitmapToStorage(Context ctx, Bitmap bmp, String path, String fileName) {
        File f = storageFile(ctx, path, fileName);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ex) {
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A connection taking over 5 s, or a read stalled for over 10 s, throws a timeout that the
        // callers turn into their failure value.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        return conn;
    }

    /**
     * The body of an HTTP GET; "" on any failure.
     */
    public static String GetUrlData(String url) {
        try {
            HttpURLConnection conn = open(url);
            try {
                // Any status other than 200, including redirects that are not followed, gives "".
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
                return readText(conn.getInputStream());
            } finally {
                // disconnect runs on every path after the connection is opened, including the
                // early return.
                conn.disconnect();
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * null on any failure.
     */
    public static Bitmap loadImageFromUrl(String url) {
        try {
            HttpURLConnection conn = open(url);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                InputStream in = conn.getInputStream();
                try {
                    // decodeStream returns null when the body is not an image, so that case also
                    // yields null.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                // The stream is closed before the connection is released, since the inner finally
                // runs first.
                conn.disconnect();
            }
        } catch (Exception ex) {
            return null;
        }
    }
}
