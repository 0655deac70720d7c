/*
 * Lists the countries stored in preferences under "fala_country_list_key" in a RecyclerView. It
 * can mark one country as selected, using a country code passed in through start. The activity
 * also listens on the event bus and closes itself as soon as any ModifyUserInfo event arrives on
 * the main thread.
 */
package com.veldatia.fala.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.news.BaseActivity;
import app.media.ServiceHolder;

import com.google.gson.reflect.TypeToken;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.common.util.PrefUtils;
import com.veldatia.fala.R;
import com.veldatia.fala.adapter.CountryAdapter;
import com.veldatia.fala.model.CountryInfo;
import com.veldatia.fala.model.ModifyUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 国家列表界面
 *
 */

public class CountryListActivity extends BaseActivity {

    /**
     * Intent extra key shared by start and initList; its presence, not its value, decides whether
     * items get marked.
     */
    private static final String EXTRA_COUNTRY_CODE = "countryCode";
    private RecyclerView countryList;
    private ImageView backIcon;

    private CountryAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_country_list;
    }

    @Override
    protected void initView() {
        countryList = (RecyclerView) findViewById(R.id.country_list_view);
        backIcon = (ImageView) findViewById(R.id.back_ico);
        initList();
        setListeners();
    }

    /**
     * Even a null code adds the extra key, so initList still enters its marking loop.
     */
    public static void start(Context context, String countryCode) {
        Intent intent = new Intent(context, CountryListActivity.class);
        intent.putExtra(EXTRA_COUNTRY_CODE,countryCode);
        context.startActivity(intent);
    }

    private void initList() {
        // An empty ArrayList is the default for the lookup; the Gson TypeToken keeps the element
        // type, so entries deserialize as CountryInfo objects.
        List<CountryInfo> countryInfos = PrefUtils.getObjectByType("fala_country_list_key", new TypeToken<ArrayList<CountryInfo>>() {
        }.getType(), new ArrayList());
        // Without the extra, no flag is touched and items keep their stored isSelected value. With
        // it, every item's flag is overwritten, becoming true only where name equals what
        // resolveAvatar returns for the code.
        if (getIntent().hasExtra(EXTRA_COUNTRY_CODE)) {
            for (CountryInfo info : countryInfos) {
                info.isSelected = info.name.equals(ServiceHolder.INSTANCE.getUserService().resolveAvatar(getIntent().getStringExtra(EXTRA_COUNTRY_CODE)));
            }
        }

        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(CountryListActivity.this);
        countryList.setLayoutManager(layoutManager);
        adapter = new CountryAdapter(CountryListActivity.this, countryInfos);
        countryList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected boolean isOnEventBus() {
        // Returning true opts this screen into the base class's event-bus registration, which
        // onModifyUserInfo needs in order to receive events.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfo(ModifyUserInfo userInfo) {
        finish();
    }
}
