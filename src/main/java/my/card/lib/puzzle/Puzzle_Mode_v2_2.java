/*
 * Shows five difficulty buttons and tracks which one is selected as an integer mode value (2, 4,
 * 9, 12 or 20). Each button's tag holds its mode value, so one shared click handler reads the tag,
 * stores it in PuzzleMode, redraws and then notifies the listener. RefreshUI is the single redraw
 * path. It highlights the button matching PuzzleMode with a held animation and hides any button
 * whose PuzzleModesEnabled slot is not 1. Every constructor runs Init before ProcEvent, because
 * the handlers are attached to the views that Init looks up.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.R;
import my.card.lib.common.MyTools;

public class Puzzle_Mode_v2_2 extends LinearLayout {

    private Context mContext;
    public final String AndroidNS = "http://schemas.android.com/apk/res/android";
    /**
     * SetPuzzleMode falls back to this value when the requested mode is disabled; 9 equals Mode_3,
     * and the int-taking constructor leaves it unchanged.
     */
    public  int DefaltPuzzleMode =9;    //Default_Mode 预设的难度
    public  int PuzzleMode = DefaltPuzzleMode;    //当前游戏难度
    public ImageView ivMode_1, ivMode_2, ivMode_3, ivMode_4,ivMode_5;    // 难度"简单""普通""中等""困难""噩梦"
    public boolean isLandscape = false;

    private LinearLayout llRoot;

    public static final int Mode_1=2,   // "简单"
                            Mode_2=4,   // "普通"
                            Mode_3=9,   // "中等"
                            Mode_4=12,  // "困难"
                            Mode_5=20;  // "噩梦"
    public static final int[] aryModeValue = new int[]{Mode_1,Mode_2,Mode_3,Mode_4,Mode_5};

    /**
     * There is one slot per entry of aryModeValue, in the same order; RefreshUI maps slot i to the
     * view named ivMode_(i+1), so slot 0 controls ivMode_1.
     */
    int[] PuzzleModesEnabled= new int[]{1,1,1,1,1}; // 哪些模式显示,1为显示,其他值为隐藏

    public Puzzle_Mode_v2_2(Context context, int DefaultMode) {
        super(context);
        mContext = context;
        // Any int is accepted here; a value matching none of the five modes selects no case in
        // RefreshUI's switch, which then animates ivMode_1.
        PuzzleMode=DefaultMode;
        Init();
        ProcEvent();
    }
    public Puzzle_Mode_v2_2(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        // Reads an integer attribute named PuzzleMode under the android namespace; when it is
        // absent, the field's initial value of 9 is kept.
        PuzzleMode = attrs.getAttributeIntValue(AndroidNS, "PuzzleMode",PuzzleMode );
        Init();
        ProcEvent();
    }

    public Puzzle_Mode_v2_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        PuzzleMode = attrs.getAttributeIntValue(AndroidNS, "PuzzleMode",PuzzleMode );
        Init();
        ProcEvent();
    }


    private void Init(){
        llRoot = (LinearLayout) LinearLayout.inflate(mContext, R.layout.puzzle_mode_v2_2, null);
        llRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(llRoot);

        ivMode_1 = (ImageView)llRoot.findViewById(R.id.ivMode_1);
        ivMode_2 = (ImageView)llRoot.findViewById(R.id.ivMode_2);
        ivMode_3 = (ImageView)llRoot.findViewById(R.id.ivMode_3);
        ivMode_4 = (ImageView)llRoot.findViewById(R.id.ivMode_4);
        ivMode_5 = (ImageView)llRoot.findViewById(R.id.ivMode_5);

        // Each tag carries the mode value its button stands for; the click handler casts the tag
        // back to Integer, so every clickable button needs one.
        ivMode_1.setTag(Mode_1);
        ivMode_2.setTag(Mode_2);
        ivMode_3.setTag(Mode_3);
        ivMode_4.setTag(Mode_4);
        ivMode_5.setTag(Mode_5);
        RefreshUI();
    }

    private void ProcEvent(){
        View.OnClickListener ModeClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No enabled check is made here, because RefreshUI sets disabled buttons to GONE
                // and they receive no taps.
                PuzzleMode = (Integer)v.getTag();
                RefreshUI();
                if(onModeChangeListener!=null){
                    onModeChangeListener.onModeChange(PuzzleMode);
                }
            }
        };
        ivMode_1.setOnClickListener(ModeClick);
        ivMode_2.setOnClickListener(ModeClick);
        ivMode_3.setOnClickListener(ModeClick);
        ivMode_4.setOnClickListener(ModeClick);
        ivMode_5.setOnClickListener(ModeClick);
    }

    private OnModeChangeListener onModeChangeListener;
    public interface OnModeChangeListener{
        public void onModeChange(int Mode);
    }
    public void setOnModeChangeListener(OnModeChangeListener listener){
        onModeChangeListener = listener;
    }

    /**
     * 取得指定的PuzzleMode(难度)是第几个(从0开始)<br>
     * If not Found,return -1<br>
     * 如果找不到,返回-1
     */
    int getModeIdx(int Mode){
        // This is a linear search over the five values: mode 9 returns 2, while 5 matches nothing
        // and returns -1.
        for (int i=0;i<aryModeValue.length;i++){
            if (Mode == aryModeValue[i]){
                return i;
            }
        }
        return -1;
    }


    /**
     * 设置游戏的难度并刷新控件<br>
     * 如果该难度被禁用,则使用预设的难度
     */
    public void SetPuzzleMode(int Mode) {
        int ModeIdx=getModeIdx(Mode);
        // Only a known, disabled mode falls back. With enabled {1,1,1,0,1}, SetPuzzleMode(12)
        // finds index 3 holding 0 and stores 9 instead. An unknown mode such as 5 gives index -1
        // and is stored as given.
        if (ModeIdx>=0 && PuzzleModesEnabled[ModeIdx]==0) {
            PuzzleMode = DefaltPuzzleMode;
        }
        else{
            PuzzleMode=Mode;
        }
        RefreshUI();
    }

    /***
     * 设置哪些难度可用,
     * 0为不可以,1为可以
     * @param aryEnabled
     */
    public void SetPuzzleModesEnabled(int[] aryEnabled){
        // The array is kept by reference, so later changes by the caller show up on the next
        // RefreshUI, which reads as many slots as the array holds.
        PuzzleModesEnabled=aryEnabled;
        RefreshUI();
    }

    public void RefreshUI(){
        if(isLandscape){
            ivMode_1.setRotation(90);
            ivMode_2.setRotation(90);
            ivMode_3.setRotation(90);
            ivMode_4.setRotation(90);
            ivMode_5.setRotation(90);
        }
        // All animations are cleared first, so that only the newly selected button keeps a
        // highlight left over from an earlier call.
        ivMode_1.clearAnimation();
        ivMode_2.clearAnimation();
        ivMode_3.clearAnimation();
        ivMode_4.clearAnimation();
        ivMode_5.clearAnimation();
        ImageView ivSelected = ivMode_1;    // 设置默认值,以防止出错
        // Only the selected button gets its drawable set here; the other buttons keep whatever
        // image they already show.
        switch (PuzzleMode) {
            case Mode_1:
                ivSelected = ivMode_1;
                ivMode_1.setImageResource(R.drawable.btn_level_1);
                break;
            case Mode_2:
                ivSelected = ivMode_2;
                ivMode_2.setImageResource(R.drawable.btn_level_2);
                break;
            case Mode_3:
                ivSelected = ivMode_3;
                ivMode_3.setImageResource(R.drawable.btn_level_3);
                break;
            case Mode_4:
                ivSelected = ivMode_4;
                ivMode_4.setImageResource(R.drawable.btn_level_4);
                break;
            case Mode_5:
                ivSelected = ivMode_5;
                ivMode_5.setImageResource(R.drawable.btn_level_5);
                break;
            default:
                break;
        }
        Animation a = AnimationUtils.loadAnimation(mContext, R.anim.puzzle_mode_selected);
        // Fill-after holds the selected button in the animation's end state once it finishes, so
        // the highlight stays until the next RefreshUI clears it.
        a.setFillEnabled(true);
        a.setFillAfter(true);
        ivSelected.startAnimation(a);
        for (int i=0;i<PuzzleModesEnabled.length;i++){
            // Views are found by building the id name, so i=0 gives ivMode_1; a slot equal to
            // exactly 1 shows the button, and any other value hides it with GONE.
            int resid= MyTools.getResourceIdByName(mContext,"id","ivMode_"+(i+1));
            View view = llRoot.findViewById(resid);
            if (PuzzleModesEnabled[i]==1){
                view.setVisibility(VISIBLE);
            }
            else {
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Clickability is forwarded to the five buttons instead of to this layout, since the
        // buttons own the click listeners.
        ivMode_1.setClickable(clickable);
        ivMode_2.setClickable(clickable);
        ivMode_3.setClickable(clickable);
        ivMode_4.setClickable(clickable);
        ivMode_5.setClickable(clickable);
    }
}
