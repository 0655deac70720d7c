/*
 * Binds one country row: it shows the country name, shows a check icon only for the selected
 * entry, and on a tap records an edit event, sets the user's country analytics property and posts
 * a ModifyUserInfo carrying the country id on the default EventBus.
 */
package com.veldatia.fala.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.common.analytics.Analytics;
import com.veldatia.fala.R;
import com.veldatia.fala.d.EventKeys;
import com.veldatia.fala.model.CountryInfo;
import com.veldatia.fala.model.ModifyUserInfo;

import org.greenrobot.eventbus.EventBus;

public class CountryViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout countryLayout;
    private TextView nameText;
    private ImageView selectedIcon;

    public CountryViewHolder(View itemView) {
        super(itemView);
        countryLayout = (RelativeLayout) itemView.findViewById(R.id.country_rly);
        nameText = (TextView) itemView.findViewById(R.id.country_name_tv);
        selectedIcon = (ImageView) itemView.findViewById(R.id.selected_ico);
    }

    public void bind(final CountryInfo info) {
        // A null entry returns before any view is touched, so a recycled row keeps the text, icon
        // and click listener from its previous bind.
        if (info == null) {
            return;
        }
        nameText.setText(info.name);
        if (info.isSelected) {
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.GONE);
        }
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(EventKeys.EDIT_TYPE, EventKeys.COUNTRY);
                Analytics.INSTANCE.setUserProperty("national",info.countryNameEn);
                // Only the country id is filled in; every other field of the ModifyUserInfo is
                // null.
                EventBus.getDefault().post(new ModifyUserInfo(info.countryId, null, null, null, null, null));
            }
        });
    }

    private void logEvent(String key, String value){
        Analytics.INSTANCE.newEvent(EventKeys.EDIT_USER_INFORMATION).addParam(key, value).send();
    }
}
