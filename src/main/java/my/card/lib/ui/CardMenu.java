/*
 * Builds a sliding menu panel with three action buttons and a radio group that chooses how Chinese
 * text shows pronunciation: Phonetic, PinYin or off. The language code decides which of two stored
 * settings the group edits. Codes containing tw use showMode_TW, codes containing cn use
 * showMode_CN, and any other language is shown as off and edits neither. Init restores both
 * settings from shared preferences, inflates the panel and checks the matching radio button.
 * ProcEvent then attaches the listeners, so each later change is saved and reported through
 * OnCardMenuChangeListener, and button taps are simply forwarded to that listener.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;

public class CardMenu extends FrameLayout {

    Context mContext;
    /**
     * SaveData stores these ordinals (None=0, Phonetic=1, PinYin=2), RestoreData indexes with
     * them, and CNText reads its XML attribute the same way, so reordering the constants changes
     * what saved values mean.
     */
    public enum ShowMode{None,Phonetic,PinYin}  //None(不显示),Phonetic(注音),PinYin(拼音(默认))

    public SlidingPanel mainPanel;  //滑动板面
    public ImageButton ibtnCollection=null, // 我的收藏
            ibtnMoreApp=null,   // 更多应用
            ibtnGoHome=null;    // 返回首页
    public RadioGroup rgpShowPinYin;
    public RadioButton rdPinYin,rdPhonetic,rdOff;
    public ImageView ivRgpPinYinMask;   // 显示当PinYin RadioGroup Enabled=FALSE时的遮罩效果

    /**
     * RestoreData overwrites these initial values during Init, and its defaults match them when
     * nothing has been saved.
     */
    public ShowMode showMode_TW= ShowMode.Phonetic; //台湾语言时，的拼音设置(默认为注音)
    public ShowMode showMode_CN= ShowMode.PinYin;   //中国大陆语言时，的拼音设置(默认为汉语拼音)

    public String LangCode;
    GlobalVariable gv;

    public static boolean isPinYinGroupEnabled = true;  // 设置汉语拼音功能组是否可以设置

    public boolean Visibleable = true;  // 设置对象的可见性
    private OnCardMenuChangeListener onCardMenuChangeListener;  // 事件监听器对象

    public CardMenu(Context context) {
        super(context);
        mContext = context;
        gv = (GlobalVariable)mContext.getApplicationContext();
        Init();
        ProcEvent();
    }

    public CardMenu(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        gv = (GlobalVariable)mContext.getApplicationContext();
        Init();
        ProcEvent();
    }

    public CardMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        gv = (GlobalVariable)mContext.getApplicationContext();
        Init();
        ProcEvent();
    }

    public void Init(){
        // The code is lowercased so that the contains("tw") and contains("cn") checks below match
        // any case of the language id.
        LangCode= LangLib.GetLanguageId(mContext).toLowerCase();
        RestoreData(); //加载数据,要放在界面处理的前面,先读取完数据再处理界面
        mainPanel = (SlidingPanel)SlidingPanel.inflate(mContext,R.layout.card_menu2, null);

        mainPanel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mainPanel);

        // findViewById on this layout reaches the views inflated into mainPanel, since mainPanel
        // is added as a child just above.
        ibtnCollection = (ImageButton)findViewById(R.id.ibtnCollection);
        ibtnMoreApp = (ImageButton) findViewById(R.id.ibtnMoreApp);
        ibtnGoHome = (ImageButton)findViewById(R.id.ibtnGoHome);

        rgpShowPinYin=(RadioGroup)mainPanel.findViewById(R.id.rgpShowPinYin);
        rdPinYin=(RadioButton)mainPanel.findViewById(R.id.rdPinYin);
        rdPhonetic=(RadioButton)mainPanel.findViewById(R.id.rdPhonetic);
        rdOff=(RadioButton)mainPanel.findViewById(R.id.rdOff);
        ivRgpPinYinMask=(ImageView)mainPanel.findViewById(R.id.ivRgpPinYinMask);

        MyTools.addClickEffectToImageView(ibtnCollection); //给图片按钮添加单击和触摸高亮显示效果
        MyTools.addClickEffectToImageView(ibtnMoreApp); //给图片按钮添加单击和触摸高亮显示效果
        MyTools.addClickEffectToImageView(ibtnGoHome); //给图片按钮添加单击和触摸高亮显示效果


        // SetLangMode reads LangCode and the restored modes, so it has to run after RestoreData.
        SetLangMode();  // 设置语言模式
        setPinYinVisibility();  // 设置拼音的显示与隐藏

    }


    /**
     * 设置汉语拼音功能组是否可以设置<br>
     * 禁止时显示遮罩
     */
    public void SetPinYinGroupEnabled(boolean enabled){
        // Each child of the group is cast to RadioButton, so the group must hold only radio
        // buttons; the checked state is left as it is.
        for (int i=0;i<rgpShowPinYin.getChildCount();i++){
            RadioButton rd = (RadioButton)rgpShowPinYin.getChildAt(i);
            rd.setEnabled(enabled);
        }
        if (enabled){
            // Resource 0 clears the mask image, leaving the group uncovered.
            ivRgpPinYinMask.setImageResource(0);
        }
        else {
            ivRgpPinYinMask.setImageResource(R.drawable.disabled_bg);
        }
    }

    /**
     * 设置语言模式(控制Zhuyin与PinYin两种模式)
     */
    public void SetLangMode(){
        // For a code containing tw whose showMode_TW is None, the default branch checks rdOff; a
        // code containing neither tw nor cn always checks rdOff.
        if(LangCode.contains("tw")){
            switch (showMode_TW){
                case Phonetic:
                    rgpShowPinYin.check(R.id.rdPhonetic);
                    break;
                case PinYin:
                    rgpShowPinYin.check(R.id.rdPinYin);
                    break;
                default:
                    rgpShowPinYin.check(R.id.rdOff);
                    break;
            }
        }
        else if(LangCode.contains("cn")){
            switch (showMode_CN){
                case Phonetic:
                    rgpShowPinYin.check(R.id.rdPhonetic);
                    break;
                case PinYin:
                    rgpShowPinYin.check(R.id.rdPinYin);
                    break;
                default:
                    rgpShowPinYin.check(R.id.rdOff);
                    break;
            }
        }
        else {
            rgpShowPinYin.check(R.id.rdOff);    //选择关闭
        }
    }

    void setPinYinVisibility(){
        // Only codes containing tw offer all three choices; every other language hides the
        // Phonetic button.
        if(LangCode.toUpperCase().contains("TW")){
            rdPhonetic.setVisibility(VISIBLE);
            rdPinYin.setVisibility(VISIBLE);
            rdOff.setVisibility(VISIBLE);
        }
        else {
            rdPinYin.setVisibility(VISIBLE);
            rdOff.setVisibility(VISIBLE);
            // 以下使用"INVISIBLE",而不是"GONE",是为了避免布局的变化
            rdPhonetic.setVisibility(INVISIBLE);
        }
    }

    /**
     * 监听器声明<br>
     * 只能监听这里定义的事件,不需要的事件可以为空
     */
    public interface OnCardMenuChangeListener{
        void onExtraWordConfigChange(); //ExtraWordConfig改变事件
        void onOpenCollection(); //打开收藏事件
        void onOpenMoreApp();   // 打开更多应用
        void onGoHome();    // 返回首页
    }

    public void setOnCardMenuChangeListener(OnCardMenuChangeListener listener){
        onCardMenuChangeListener =listener;
    }

    public OnCardMenuChangeListener getOnCardMenuChangeListener() {
        return onCardMenuChangeListener;
    }

    public void ProcEvent(){
        rgpShowPinYin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each checked id updates only the setting for the current language. With a code
                // holding neither tw nor cn nothing changes, yet the unchanged values are still
                // saved and the listener is still told.
                if (checkedId==R.id.rdPhonetic){
                    if (LangCode.contains("tw")){
                        showMode_TW= ShowMode.Phonetic;
                    } else if (LangCode.contains("cn")){
                        showMode_CN= ShowMode.Phonetic;
                    }
                }
                else if (checkedId==R.id.rdPinYin) {
                    if (LangCode.contains("tw")) {
                        showMode_TW= ShowMode.PinYin;
                    } else if (LangCode.contains("cn")) {
                        showMode_CN= ShowMode.PinYin;
                    }
                }
                if (checkedId==R.id.rdOff) {
                    if (LangCode.contains("tw")) {
                        showMode_TW = ShowMode.None;
                    } else if (LangCode.contains("cn")) {
                        showMode_CN = ShowMode.None;
                    }
                }
                // Saving happens on every check change; the initial check made by SetLangMode comes
                // before this listener is attached, so it is not saved here.
                SaveData(); // 保存CardMenu的数据

                if (onCardMenuChangeListener!=null) onCardMenuChangeListener.onExtraWordConfigChange();   // 触发onExtraWordConfigChange事件

            }
        });

        // The three buttons only forward taps, so with no listener set a tap does nothing.
        ibtnCollection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener!=null) onCardMenuChangeListener.onOpenCollection();    // 触发onOpenCollection事件
            }
        });

        ibtnMoreApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener!=null) onCardMenuChangeListener.onOpenMoreApp();    // 触发onOpenMoreApp事件
            }
        });

        ibtnGoHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener!=null) onCardMenuChangeListener.onGoHome();    // 触发onGoHome事件
            }
        });
    }

    /* ---------- 保存与恢复数据 ---------- Start ---------- */
    public static final String PREF_CARD_MENU_TW_TEXT_EXTRA = "CardMenuTWTextExtra";
    /**
     * These keys store the two settings as enum ordinals in the preference file named by the cid
     * string resource.
     */
    public static final String PREF_CARD_MENU_CN_TEXT_EXTRA = "CardMenuCNTextExtra";
    public void SaveData() {
        //==特别注意==一个APK要保证PREFERENCE_FILE_KEY唯一
        String PREFERENCE_FILE_KEY =mContext.getString(R.string.cid);
        // The file name comes from a string resource, so every CardMenu in the app reads and
        // writes the same stored settings.
        SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        // Each setting is written with its own editor and a synchronous commit, so the TW value is
        // stored before the CN value is written.
        settings.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA, showMode_TW.ordinal()).commit();
        settings.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA, showMode_CN.ordinal()).commit();
    }

    /**
     * 恢复数据
     */
    public void RestoreData() {
        String PREFERENCE_FILE_KEY =mContext.getString(R.string.cid);
        SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        // A stored -1, which also marks a TW value never saved, maps to Phonetic; any other number
        // indexes ShowMode, so 2 restores PinYin.
        int v = settings.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA, -1);
        if (v==-1){ // 未保存过值时,设置默认值为"注音"模式
            showMode_TW= ShowMode.Phonetic;
        }
        else {
            showMode_TW= ShowMode.values()[v];
        }
        // The CN setting uses the PinYin ordinal directly as its default, so a first launch yields
        // PinYin.
        showMode_CN= ShowMode.values()[settings.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA, ShowMode.PinYin.ordinal())];
    }
    /* ---------- 保存与恢复数据 ---------- End ---------- */

}
