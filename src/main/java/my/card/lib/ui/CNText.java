/*
 * Lays out Chinese text word by word, giving each space-separated word its own inflated cell with
 * a pronunciation line. Text, pinyin, colors, sizes and the show mode come from XML attributes or
 * from the text constructor. Every constructor ends in Init, which rebuilds all cells from these
 * fields, and SetTextData swaps the texts and rebuilds. A pronunciation font is loaded from assets
 * into a static field shared by all instances. Clicks are reported when a finger lifts inside the
 * bounds or when a center or Enter key is released, through a listener kept by this class rather
 * than by View.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import my.card.lib.R;

/**
 * 中文字符串控件
 */
public class CNText extends LinearLayout{
    /**汉语拼音显示字体*/
    public static Typeface myFont_PinYin;   //汉语拼音显示字体
    /**
     * 设置显示小号字的字符个数,大于或等于这个数,则使用小号字
     */
    public static int SetSamllSize_WordLength=7;    // 设置显示小号字的字符个数,大于或等于这个数,则使用小号字

    /**
     * Only PinYin shows the pronunciation line and turns on the pronunciation font and the
     * small-size rule; Phonetic and None hide that line in Init.
     */
    public CardMenu.ShowMode showMode;
    public String PinYinText ="";
    public String NormalText ="";
    /**
     * A value of 0 means unset, and Init then keeps the cn_word layout's color. The XML
     * constructors default to white, while the text constructor leaves 0.
     */
    public int TextColor = 0;
    public float TextSize = 0;  // 当值为0时,当作无效值
    public int PinYin_TextColor = 0;
    public float PinYin_TextSize = 0;   // 当值为0时,当作无效值

    private OnClickListener listener;
    private Context mContext;

    public CNText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MY_CNText);
        // The attribute is an ordinal into ShowMode (None=0, Phonetic=1, PinYin=2); when it is
        // missing, the mode defaults to PinYin.
        showMode= CardMenu.ShowMode.values()[a.getInt(R.styleable.MY_CNText_ShowMode, CardMenu.ShowMode.PinYin.ordinal())];
        // A missing attribute gives an empty text.
        NormalText =Objects.toString(a.getString(R.styleable.MY_CNText_NormalText), "");
        PinYinText =Objects.toString(a.getString(R.styleable.MY_CNText_PinYinText), "");
        TextColor = a.getColor(R.styleable.MY_CNText_TextColor, Color.WHITE);
        TextSize = a.getDimension(R.styleable.MY_CNText_TextSize, getResources().getDimension(R.dimen.Name_CN_Size));
        PinYin_TextColor = a.getColor(R.styleable.MY_CNText_PinYin_TextColor, Color.WHITE);
        PinYin_TextSize = a.getDimension(R.styleable.MY_CNText_PinYin_TextSize, getResources().getDimension(R.dimen.Name_PINYIN_Size));

        // The TypedArray is recycled only after every value has been copied into fields, so Init
        // reads the fields and not the array.
        a.recycle();

        Init();
    }

    public CNText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MY_CNText);
        showMode= CardMenu.ShowMode.values()[a.getInt(R.styleable.MY_CNText_ShowMode, CardMenu.ShowMode.PinYin.ordinal())];
        NormalText =Objects.toString(a.getString(R.styleable.MY_CNText_NormalText), "");
        PinYinText =Objects.toString(a.getString(R.styleable.MY_CNText_PinYinText), "");
        TextColor = a.getColor(R.styleable.MY_CNText_TextColor, Color.WHITE);
        TextSize = a.getDimension(R.styleable.MY_CNText_TextSize, getResources().getDimension(R.dimen.Name_CN_Size));
        PinYin_TextColor = a.getColor(R.styleable.MY_CNText_PinYin_TextColor, Color.WHITE);
        PinYin_TextSize = a.getDimension(R.styleable.MY_CNText_PinYin_TextSize, getResources().getDimension(R.dimen.Name_PINYIN_Size));

        a.recycle();

        Init();
    }

    /**
     * Colors and sizes stay 0 here, so cells keep the layout's own colors and sizes; both texts
     * must be non-null, since Init splits them.
     */
    public CNText(Context context,String normalText,String pinyinText,CardMenu.ShowMode sm) {
        super(context);
        mContext = context;
        NormalText =normalText;
        PinYinText =pinyinText;
        showMode = sm;
        Init();
    }

    public void SetTextData(String Text,String PinyinText){
        NormalText =Text;
        PinYinText =PinyinText;
        // Rebuilds every cell with the current show mode, colors and sizes.
        Init();
    }

    void InitFont() {
        // The font is loaded only while the static field is null, and only for a PinYin instance,
        // so one successful load serves all later instances.
        if (myFont_PinYin == null && showMode == CardMenu.ShowMode.PinYin) {
            try {
                myFont_PinYin = Typeface.createFromAsset(mContext.getAssets(), "fonts/CCCLPYSTU.TTF");
            }
            catch (Exception e) {
            }
        }
    }

    public void Init(){
        removeAllViews();   //先清除其他视图

        // Empty text leaves the view with no children, since all cells were removed just above.
        if (!NormalText.isEmpty()) {
            InitFont(); // 先初始化好字体

            setOrientation(HORIZONTAL);

            // Words and pinyin are paired by position. For example, "你 好" with "ni hao" gives two
            // cells, and a word with no pinyin token at its index gets its pronunciation line
            // hidden.
            String[] aryNormalText= NormalText.split("\\ ");    //使用空格作为分割符
            String[] aryPinYinText= PinYinText.split("\\ ");    //使用空格作为分割符
            for (int i=0;i<aryNormalText.length;i++){
                LinearLayout cn_word = (LinearLayout)LinearLayout.inflate(mContext, R.layout.cn_word, null);
                TextView tvCNWord = (TextView)cn_word.findViewById(R.id.tvCNWord);
                TextView tvPinYin = (TextView)cn_word.findViewById(R.id.tvPinYin);

                if(TextColor!=0) {
                    tvCNWord.setTextColor(TextColor);
                }
                if(TextSize!=0){
                    // The stored sizes are pixel dimensions.
                    tvCNWord.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSize);
                }
                tvCNWord.setText(aryNormalText[i]);
                if(PinYin_TextColor!=0) {
                    tvPinYin.setTextColor(PinYin_TextColor);
                }
                if(PinYin_TextSize!=0) {
                    tvPinYin.setTextSize(TypedValue.COMPLEX_UNIT_PX,PinYin_TextSize);
                }
                if (myFont_PinYin != null && showMode == CardMenu.ShowMode.PinYin) {
                    tvPinYin.setTypeface(myFont_PinYin, Typeface.NORMAL);
                }
                // The line shows only in PinYin mode with a non-empty token at the same index;
                // otherwise it is GONE and the cell holds just the word.
                if (showMode==CardMenu.ShowMode.PinYin && i<aryPinYinText.length && !aryPinYinText[i].isEmpty()){
                    if (aryPinYinText[i].equals("-")){  //当使用"-"时,代表这个字的拼音是空
                        tvPinYin.setText("");
                    }
                    else if(aryPinYinText[i].equals("@")){  //当使用"@"时,代表这个字的拼音是空格
                        tvPinYin.setText(" ");
                    }
                    else {
                        tvPinYin.setText(aryPinYinText[i]);
                    }
                }
                else {
                    tvPinYin.setVisibility(View.GONE);
                }
                // This runs after the attribute sizes, so it overrides them: seven or more words
                // switch both lines to the small dimension resources, while six keep the normal
                // sizes.
                if (showMode == CardMenu.ShowMode.PinYin && aryNormalText.length>=SetSamllSize_WordLength){ //汉字个数大于或等于这个数,使用小字号
                    tvCNWord.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.Name_CN_Size_A_Small));
                    tvPinYin.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.Name_CN_Size_B_Small));
                }
                cn_word.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                addView(cn_word);
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener fires on ACTION_UP only, not on down or cancel, and the event still goes to
        // super, so children receive it as usual.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A finger lifted outside the view makes no click.
            if (listener != null && event.getX() >= 0 && event.getY() >= 0 && event.getX() < getWidth() && event.getY() < getHeight()) {
                listener.onClick(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing D-pad center or Enter gives the same click as a touch, so the view also works
        // with keys.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (listener != null) {
                    listener.onClick(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is kept here and not handed to View, so clicks come only from the two
        // dispatch overrides above.
        this.listener = listener;
    }
}
