/*
 * Shows a grid of nine activity types to choose from before creating an activity. The adapter
 * builds each cell by position from three parallel arrays: jujuActListString for the label,
 * jujuActListid for the type id, and bgcolor for the circle colour. Each circle shows the first
 * character of its name. Tapping a cell starts CreateActivity with that type's id in the "typeId"
 * extra and finishes this screen. The left button just finishes.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;

public class CreateActivityType extends BaseActivity implements View.OnClickListener {

    // 活动类型名称与对应的类型id
    public final static String[] jujuActListString = { "聚会", "运动", "亲子", "影音", "旅行", "公益", "讲座", "教育", "展览" };
    /**
     * Parallel to the names: index 0 pairs the first name with 301, and index 8 pairs the last
     * with 309. getCount uses the names' length, so the ids and bgcolor must keep the same length
     * and order, or drawing or tapping a cell goes out of bounds.
     */
    public final static int[] jujuActListid = { 301, 302, 303, 304, 305, 306, 307, 308, 309 };

    /**
     * One colour per type, indexed by the same grid position as the names.
     */
    private int[] bgcolor = { R.color.act_type_color1, R.color.act_type_color2, R.color.act_type_color3,
            R.color.act_type_color4, R.color.act_type_color5, R.color.act_type_color6, R.color.act_type_color7,
            R.color.act_type_color8, R.color.act_type_color9 };
    GridView gridView;

    // TopBar
    Button leftButton, rightButton;
    TextView topbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_activity_type);

        // TopBar
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
        leftButton.setOnClickListener(this);
        topbar_title.setText("选择类型");
        rightButton.setVisibility(View.INVISIBLE);

        gridView = (GridView) findViewById(R.id.gridView);
        // A transparent selector stops the grid from drawing a highlight when a cell is pressed.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(new CreateActivityTypeAdapter());
        gridView.setOnItemClickListener(new ItemClick());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.leftButton:
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftButton.performClick();
    }

    class CreateActivityTypeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CreateActivityTypeAdapter() {
            this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The cell count comes from the name array, so there are nine cells.
            return jujuActListString.length;
        }

        @Override
        public Object getItem(int position) {
            // Clicks are resolved by position, not by item or id, so these return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.activity_type_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView type_text = (TextView) view.findViewById(R.id.type_text);
            TextView content = (TextView) view.findViewById(R.id.content);

            // mutate gives this cell its own drawable state, so setting its colour does not tint
            // the circle in the other cells that share circle_image.
            GradientDrawable myGrad = (GradientDrawable) getResources().getDrawable(R.drawable.circle_image).mutate();
            int color = getResources().getColor(bgcolor[position]);
            myGrad.setColor(color);
            image.setImageDrawable(myGrad);
            // The circle's text is the first character of the name, and the full name appears
            // below it.
            type_text.setText(jujuActListString[position].substring(0, 1));
            content.setText(jujuActListString[position]);

            return view;
        }
    }

    class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CreateActivityType.this, CreateActivity.class);
            // Sends the numeric id, not the name; for example, position 1 sends 302.
            intent.putExtra("typeId", jujuActListid[position]);
            startActivity(intent);
            finish();
            BaseApplication.getInstance().pushOutActivity(CreateActivityType.this);
        }
    }

}
