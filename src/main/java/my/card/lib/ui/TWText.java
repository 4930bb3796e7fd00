/*
 * Lays out a line of text as a horizontal row of word cells, each pairing a word with an optional
 * phonetic string. The constructors read the texts, mode, colors and sizes, and each path ends in
 * Init, which discards all children and rebuilds them. Changes to SetTextData or to the public
 * fields show only after Init runs. In PinYin mode Init hands the whole job to one CNText child;
 * otherwise it splits both texts on spaces and pairs the tokens by index. Typefaces are cached in
 * a static array shared by all instances, and click listeners are stored privately and fired from
 * the touch and key dispatch overrides.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import my.card.lib.R;

public class TWText extends LinearLayout {

    /**
     * Space-separated phonetic tokens, matched to the words of NormalText by position; the first
     * character of a token picks how it is shown (see Init).
     */
    public String PhoneticText = "";
    /**
     * Space-separated words; each one becomes one cell in Init.
     */
    public String NormalText = "";

    /**
     * Colors and sizes handed to the cells, with sizes in pixels. A zero color or size keeps the
     * layout's own value. The four-argument constructor sets none of these, so all of them stay
     * zero there.
     */
    public int TextColor = 0;
    public float TextSize = 0;
    public int PinYin_TextColor = 0;
    public float PinYin_TextSize = 0;
    public int Phonetic_TextColor = 0;
    public float Phonetic_TextSize = 0;
    /**
     * Chooses between the CNText path and the word-cell path in Init, and decides whether fonts
     * are loaded and phonetics shown.
     */
    public CardMenu.ShowMode showMode;

    private Context mContext;

    /**
     * Filled by InitFont and reused by every instance. Index 0 is the default phonetic font, and 1
     * and 2 are picked by a leading digit on a token.
     */
    public static Typeface[] myFont_tw = new Typeface[3];

    public static int SetSamllSize_WordLength = 6; // 6字以上 縮小字體

    public TWText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MY_TWText);
        // The ShowMode attribute is an ordinal into CardMenu.ShowMode.values(), so it must be a
        // valid index or this line throws; when it is absent, Phonetic is used.
        showMode = CardMenu.ShowMode.values()[a.getInt(R.styleable.MY_TWText_ShowMode, CardMenu.ShowMode.Phonetic.ordinal())];
        // A missing attribute gives an empty text, so Init() can call isEmpty() and split() on
        // it.
        NormalText = Objects.toString(a.getString(R.styleable.MY_TWText_NormalText), "");
        PhoneticText = Objects.toString(a.getString(R.styleable.MY_TWText_PhText), "");

        // An unset color is white.
        TextColor = a.getColor(R.styleable.MY_TWText_TextColor, Color.WHITE);
        TextSize = a.getDimension(R.styleable.MY_TWText_TextSize, getResources().getDimension(R.dimen.Name_TW_Size_A));
        PinYin_TextColor = a.getColor(R.styleable.MY_TWText_PinYin_TextColor, Color.WHITE);
        PinYin_TextSize = a.getDimension(R.styleable.MY_TWText_PinYin_TextSize, getResources().getDimension(R.dimen.Name_TW_Size_B));
        Phonetic_TextColor = a.getColor(R.styleable.MY_TWText_Phonetic_TextColor, Color.WHITE);
        Phonetic_TextSize = a.getDimension(R.styleable.MY_TWText_Phonetic_TextSize, getResources().getDimension(R.dimen.Name_TW_Size_B));

        a.recycle();
        Init();
    }

    /**
     * Reads the same attributes as the two-argument constructor, with a default style added.
     */
    public TWText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MY_TWText);
        showMode = CardMenu.ShowMode.values()[a.getInt(R.styleable.MY_TWText_ShowMode, CardMenu.ShowMode.Phonetic.ordinal())];
        NormalText = Objects.toString(a.getString(R.styleable.MY_TWText_NormalText), "");
        PhoneticText = Objects.toString(a.getString(R.styleable.MY_TWText_PhText), "");

        TextColor = a.getColor(R.styleable.MY_TWText_TextColor, Color.WHITE);
        TextSize = a.getDimension(R.styleable.MY_TWText_TextSize, getResources().getDimension(R.dimen.Name_TW_Size_A));
        PinYin_TextColor = a.getColor(R.styleable.MY_TWText_PinYin_TextColor, Color.WHITE);
        PinYin_TextSize = a.getDimension(R.styleable.MY_TWText_PinYin_TextSize, getResources().getDimension(R.dimen.Name_TW_Size_B));
        Phonetic_TextColor = a.getColor(R.styleable.MY_TWText_Phonetic_TextColor, Color.WHITE);
        Phonetic_TextSize = a.getDimension(R.styleable.MY_TWText_Phonetic_TextSize, getResources().getDimension(R.dimen.Name_TW_Size_B));

        a.recycle();
        Init();
    }

    /**
     * Sets no colors or sizes, so the cells keep their layout defaults. The texts must be non-null
     * unless sm is PinYin, because Init calls isEmpty and split on them.
     */
    public TWText(Context context, String normalText, String PhText, CardMenu.ShowMode sm) {
        super(context);
        mContext = context;
        NormalText = normalText;
        PhoneticText = PhText;
        showMode = sm;
        Init();
    }

    /**
     * Replaces both texts and rebuilds the children at once.
     */
    public void SetTextData(String Text, String PhText) {
        NormalText = Text;
        PhoneticText = PhText;
        Init();
    }

    /**
     * Loads only in Phonetic mode and only into empty slots. A failed load is swallowed and leaves
     * the slot null, so the next call tries again.
     */
    void InitFont() {
        if (myFont_tw[0] == null && showMode == CardMenu.ShowMode.Phonetic) try {
            myFont_tw[0] = Typeface.createFromAsset(mContext.getAssets(), "fonts/FONT00.TTF");
        } catch (Exception e) {
        }

        if (myFont_tw[1] == null && showMode == CardMenu.ShowMode.Phonetic) try {
            myFont_tw[1] = Typeface.createFromAsset(mContext.getAssets(), "fonts/FONT01.TTF");
        } catch (Exception e) {
        }

        if (myFont_tw[2] == null && showMode == CardMenu.ShowMode.Phonetic) try {
            myFont_tw[2] = Typeface.createFromAsset(mContext.getAssets(), "fonts/FONT02.TTF");
        } catch (Exception e) {
        }

    }


    public void Init() {
        // Clearing first keeps repeated calls from stacking old cells next to new ones.
        removeAllViews();

        if (showMode == CardMenu.ShowMode.PinYin) {
            // PinYin mode copies the main and PinYin colors and sizes into the CNText and returns,
            // so the Phonetic fields and the word cells go unused.
            CNText cn = new CNText(mContext, NormalText, PhoneticText, CardMenu.ShowMode.PinYin);

            if (cn != null) {
                cn.TextColor = TextColor;
                cn.TextSize = TextSize;
                cn.PinYin_TextColor = PinYin_TextColor;
                cn.PinYin_TextSize = PinYin_TextSize;
                cn.Init();
                addView(cn);
            }
            return;
        }

        InitFont();

        if (!NormalText.isEmpty()) {
            setOrientation(LinearLayout.HORIZONTAL);
            // split drops trailing empty tokens but keeps inner ones, so two spaces in a row give
            // an empty word cell.
            String[] aryNormalText = NormalText.split("\\ ");
            String[] aryPhText = PhoneticText.split("\\ ");

            for (int i = 0; i < aryNormalText.length; i++) {
                LinearLayout tw_word = (LinearLayout) View.inflate(mContext, R.layout.tw_word, null);

                TextView tvTWWord = (TextView) tw_word.findViewById(R.id.tvTWWord);
                TextView tvPhWord = (TextView) tw_word.findViewById(R.id.tvPhWord);

                if (TextColor != 0) tvTWWord.setTextColor(TextColor);
                // The sizes are pixel dimensions, as getDimension returns them. A zero value keeps
                // the size set in the layout.
                if (TextSize != 0) tvTWWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
                if (Phonetic_TextColor != 0) tvPhWord.setTextColor(Phonetic_TextColor);
                if (Phonetic_TextSize != 0) tvPhWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, Phonetic_TextSize);

                tvTWWord.setText(aryNormalText[i]);
                // Tokens are matched by index. For "A B C" with "x -y", cell A shows x in font 0
                // and cell B shows an empty phonetic line. Cell C has no token, so its phonetic
                // view is hidden and the word gets side padding. A leading @ shows a single space,
                // and a leading 1 or 2 is stripped and selects that font.
                if (showMode == CardMenu.ShowMode.Phonetic && i < aryPhText.length) {
                    if (aryPhText[i].startsWith("-")) {
                        tvPhWord.setText("");
                    } else if (aryPhText[i].startsWith("@")) {
                        tvPhWord.setText(" ");
                    } else if (aryPhText[i].startsWith("1")) {
                        tvPhWord.setText(aryPhText[i].substring(1));
                        tvPhWord.setTypeface(myFont_tw[1]);
                    } else if (aryPhText[i].startsWith("2")) {
                        tvPhWord.setText(aryPhText[i].substring(1));
                        tvPhWord.setTypeface(myFont_tw[2]);
                    } else {
                        tvPhWord.setText(aryPhText[i]);
                        tvPhWord.setTypeface(myFont_tw[0]);
                    }
                } else { // 沒注音時隱藏注音欄,手動拉開文字間距
                    tvPhWord.setVisibility(GONE);
                    int px = getResources().getDimensionPixelSize(R.dimen.Name_TW_CN_Padding);
                    tvTWWord.setPadding(px, 0, px, 0);
                }

                //字數達到 SetSamllSize_WordLength 時縮小文字(px)
                if (showMode == CardMenu.ShowMode.Phonetic && aryNormalText.length >= SetSamllSize_WordLength) {
                    tvTWWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Name_TW_Size_A_Small));
                    tvPhWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Name_TW_Size_B_Small));
                }

                // Wrap-content params give each cell its natural width in the horizontal row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tw_word.setLayoutParams(lp);
                addView(tw_word);
            }
        }
    }

    //------ for onClick
    private OnClickListener listener;

    // ACTION_UP 時自行觸發 onClick
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // onClick fires on an ACTION_UP inside the view, not on a drag that ends outside it. The
        // event is still dispatched to children.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null && event.getX() >= 0 && event.getY() >= 0 && event.getX() < getWidth() && event.getY() < getHeight())
                listener.onClick(this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing the center D-pad key or Enter counts as a click, and the event still goes on
        // to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (listener != null) {
                    listener.onClick(this);
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The listener is kept here and not passed to super, so View's own click handling stays unset
     * and clicks come only from the two dispatch overrides above.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        listener = l;
    }


}
