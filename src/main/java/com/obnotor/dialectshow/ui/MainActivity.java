package com.obnotor.dialectshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.MenuItem;
import com.obnotor.dialectshow.entity.Province;
import com.obnotor.dialectshow.fragment.DraftFragment;
import com.obnotor.dialectshow.fragment.HomeFragment;
import com.obnotor.dialectshow.fragment.MessageFragment;
import com.obnotor.dialectshow.fragment.SettingFragment;
import com.obnotor.dialectshow.fragment.SpaceFragment;
import com.obnotor.dialectshow.util.FileUtils;
import com.obnotor.dialectshow.util.LocationAddressUtil;
import com.obnotor.dialectshow.util.SettingUtil;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a drawer menu of the app's pages; the "index" extra chooses the page shown.
 */
public class MainActivity extends BaseActivity {
    public static final int PAGE_HOME = 0;
    public static final int PAGE_MESSAGE = 1;
    public static final int PAGE_DRAFT = 2;
    public static final int PAGE_COMMUNITY = 3;
    public static final int PAGE_SOURCE = 4;
    public static final int PAGE_SETTING = 5;
    public static final int PAGE_SPACE = 6;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private final List<MenuItem> menus = new ArrayList<MenuItem>();
    private ArrayAdapter<MenuItem> menuAdapter;
    private final SparseArray<Fragment> pages = new SparseArray<Fragment>();
    private int current = -1;
    private String pushmsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setNavigationIcon(R.drawable.main_menu_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(findViewById(R.id.main_menu));
            }
        });
        String[] names = getResources().getStringArray(R.array.main_menu);
        for (int i = 0; i < names.length; i++) {
            menus.add(new MenuItem(R.drawable.main_menu_item, names[i], 0));
        }
        menuAdapter = new ArrayAdapter<MenuItem>(this, R.layout.main_menu_item, menus) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.main_menu_item, parent, false);
                MenuItem item = getItem(position);
                ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(item.menuicon);
                ((TextView) view.findViewById(R.id.menu_name)).setText(item.name);
                ((ImageView) view.findViewById(R.id.menu_right)).setImageResource(item.righticon);
                view.setSelected(item.isCheck);
                return view;
            }
        };
        ListView menuList = (ListView) findViewById(R.id.main_menu);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                showPage(position);
            }
        });
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        pushmsg = intent.getStringExtra("pushmsg");
        showPage(intent.getIntExtra("index", PAGE_HOME));
    }

    /** The page of a menu position, created when first shown. */
    private Fragment createPage(int index) {
        switch (index) {
            case PAGE_HOME:
                return new HomeFragment();
            case PAGE_MESSAGE:
                return new MessageFragment();
            case PAGE_DRAFT:
                return new DraftFragment();
            case PAGE_COMMUNITY:
                startActivity(new Intent(this, TestActivity.class));
                return null;
            case PAGE_SOURCE:
                startActivity(new Intent(this, SourceListActivity.class));
                return null;
            case PAGE_SETTING:
                return new SettingFragment();
            case PAGE_SPACE:
                if (DialectShowApplication.user == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return null;
                }
                return SpaceFragment.newInstance(DialectShowApplication.user.getUser_id());
            default:
                return null;
        }
    }

    private void showPage(int index) {
        if (index < 0 || index >= menus.size()) {
            index = PAGE_HOME;
        }
        Fragment page = pages.get(index);
        if (page == null) {
            page = createPage(index);
            if (page == null) {
                return;
            }
            pages.put(index, page);
        }
        if (current >= 0) {
            menus.get(current).isCheck = false;
        }
        current = index;
        menus.get(index).isCheck = true;
        menuAdapter.notifyDataSetChanged();
        setTitle(menus.get(index).name);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, page).commitAllowingStateLoss();
    }

    /** Reloads the pages, e.g. after the user logged out or changed the region; the flags that ask for it are then met. */
    public void notifyHotDataChanged() {
        Param.needMainChangeData = false;
        Param.loginStateChanged = false;
        int index = current < 0 ? PAGE_HOME : current;
        pages.clear();
        current = -1;
        showPage(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Param.needMainChangeData || Param.loginStateChanged) {
            Param.isPersonal = false;
            invalidateOptionsMenu();
            notifyHotDataChanged();
        } else if (Param.isPersonal) {
            Param.isPersonal = false;
            pages.remove(PAGE_SPACE);
            if (current == PAGE_SPACE) {
                current = -1;
                showPage(PAGE_SPACE);
            }
        }
        menus.get(PAGE_SETTING).righticon = Param.hasNewVersion ? R.drawable.red_point : 0;
        toolbar.setNavigationIcon(Param.needAllPoint ? R.drawable.main_menu_icon_point : R.drawable.main_menu_icon);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);
        String code = getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE).getString("localCode", "");
        String name = regionName(code);
        menu.findItem(R.id.action_region).setTitle(TextUtils.isEmpty(name) ? getString(R.string.change_region) : name);
        return true;
    }

    /** The name of the region of a stored localCode (whose feed HomeFragment shows), from the region list LocationActivity uses. */
    private String regionName(String code) {
        File file = new File(FileUtils.LOCATION, "city.json");
        try (Reader reader = file.exists() ? new FileReader(file) : new InputStreamReader(getAssets().open("city.json"))) {
            ArrayList<Province> provinces = new Gson().fromJson(reader, new TypeToken<ArrayList<Province>>() {
            }.getType());
            String proCode = LocationAddressUtil.getProCode(code), cityCode = LocationAddressUtil.getCityCode(code);
            String area = LocationAddressUtil.parseArea(provinces, proCode, cityCode, code);
            return TextUtils.isEmpty(area) ? LocationAddressUtil.parseCities(provinces, proCode, cityCode) : area;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.action_region) {
            Intent intent = new Intent(this, LocationActivity.class);
            intent.putExtra("startFrom", "MainActivity");
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchSourceActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
