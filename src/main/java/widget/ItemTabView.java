/*
 * Compound tab that inflates item_tab_view into itself and keeps the msg_tv and tab_nums text
 * views from it. Selecting marks both views selected and switches the message font between bold
 * and regular; deselecting reverses both. A numeric count is stored beside the count text, and
 * only input that parses as a long updates either.
 */
package widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recycler.DisplayUtils;

import com.cynefen.fala.common.R;

public class ItemTabView extends LinearLayout {

    private Context context;

    private TextView msgView;
    private TextView numsView;
    /**
     * Last successfully parsed count; stays 0 until setTabNums accepts a number.
     */
    private long tabNums;

    public ItemTabView(Context context) {
        super(context);
        init(context);
    }


    public ItemTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ItemTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context =context;
        // Inflating with this as the root puts the layout's views under this LinearLayout, so the
        // lookups below search them; every constructor runs this.
        LayoutInflater.from(this.context).inflate(R.layout.item_tab_view,this);
        msgView = findViewById(R.id.msg_tv);
        numsView = findViewById(R.id.tab_nums);
    }



    public void setTabState(boolean tabSelected){
         msgView.setSelected(tabSelected);
         numsView.setSelected(tabSelected);
         // The font path and typeface style change together, bold when selected and regular
         // otherwise.
         if(tabSelected){
             DisplayUtils.setFont(msgView,DisplayUtils.FONT_BOLD_PATH, Typeface.BOLD);
         }else{
             DisplayUtils.setFont(msgView,DisplayUtils.FONT_REGULAR_PATH, Typeface.NORMAL);
         }
    }


    public void setTabNums(String tabNumsStr){
        try {
            // Null or empty input is ignored. Parsing runs before setText, so text such as "12a"
            // or a value beyond the long range throws, is printed, and leaves both tabNums and the
            // shown text unchanged; "12" sets tabNums to 12 and shows "12".
            if(!TextUtils.isEmpty(tabNumsStr)){
                tabNums = Long.parseLong(tabNumsStr);
                numsView.setText(tabNumsStr);
            }
        }catch (Exception e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public long getTabNums(){
        return tabNums;
    }


    public void setTabStr(String msg){
         msgView.setText(msg);
    }
}
