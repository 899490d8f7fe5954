/*
 * Main screen: a ViewPager of two fragments, nearby and local, each given its own presenter, kept
 * in step with a bottom navigation bar in both directions. The header's add button opens a popup
 * to create a process, behind a login check, or to scan a QR code, whose result comes back through
 * onActivityResult under request code 10. The avatar button opens settings and the search field
 * opens search. onCreate also starts an update check, picks a layout strategy from the configured
 * style and starts the main presenter, and every resume reloads the user's avatar.
 */
package wang.buxiang.process.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import wang.buxiang.process.R;
import wang.buxiang.process.contract.MainContract;
import wang.buxiang.process.data.model.QrCodeData;
import wang.buxiang.process.presenter.LocalPresenter;
import wang.buxiang.process.presenter.MainPresenter;
import wang.buxiang.process.presenter.NearbyPresenter;
import wang.buxiang.process.presenter.ProcessItem;
import wang.buxiang.process.ui.AddProcessActivity;
import wang.buxiang.process.ui.SearchActivity;
import wang.buxiang.process.ui.SetActivity;
import wang.buxiang.process.util.AppConfig;
import wang.buxiang.process.util.ThemeHelper;
import wang.buxiang.process.view.adapter.TabFragmentAdapter;
import wang.buxiang.process.view.dialog.LoginDialog;
import wang.buxiang.wheel.activity.strategy.DefaultLayoutStrategy;
import wang.buxiang.wheel.activity.strategy.LayoutStrategy;
import wang.buxiang.wheel.activity.strategy.PrimaryLayoutStrategy;
import wang.buxiang.wheel.activity.strategy.SecondaryLayoutStrategy;
import wang.buxiang.wheel.qr.activity.CaptureActivity;
import wang.buxiang.wheel.update.UpdateManager;
import wang.buxiang.wheel.user.FanUser;
import wang.buxiang.wheel.user.UserCallback;
import wang.buxiang.wheel.user.UserManager;

public class MainActivity extends AppCompatActivity implements MainContract.View {

    ViewPager viewPager;
    BottomNavigationView bottomNavigation;
    MenuItem selectedMenuItem;
    MainContract.Presenter presenter;
    LayoutStrategy layoutStrategy;
    ImageButton avatarButton;
    /**
     * Shared by every avatar load: the default user header is shown while loading and on error.
     */
    RequestOptions avatarOptions = new RequestOptions()
            .placeholder(R.drawable.ic_defualt_user_header)
            .error(R.drawable.ic_defualt_user_header);
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.ibt_add:
                    PopupMenu popup = new PopupMenu(MainActivity.this, v);
                    popup.inflate(R.menu.add_main);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_add:
                                    // Only logged-in users go on to the add screen; otherwise a
                                    // login dialog appears, and a successful login just updates
                                    // the avatar without opening the add screen.
                                    if (UserManager.getInstance().loggedIn) {
                                        startActivity(new Intent(MainActivity.this, AddProcessActivity.class));
                                    } else {
                                        LoginDialog dialog = new LoginDialog(MainActivity.this, new UserCallback() {
                                            @Override
                                            public void onLogin(FanUser user) {
                                                Glide.with(MainActivity.this).load(user.getIcon()).apply(avatarOptions).into(avatarButton);
                                            }
                                        });
                                        dialog.dialog.show();
                                    }
                                    break;
                                case R.id.scan_qr:
                                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                                    // Request code 10 is the one onActivityResult checks for a
                                    // scan result.
                                    startActivityForResult(intent, 10);
                                    break;
                            }
                            // Returns true for every item, so the popup treats each click as
                            // handled.
                            return true;
                        }
                    });
                    popup.show();
                    break;
                case R.id.ibt_menu:
                    Intent menu = new Intent(MainActivity.this, SetActivity.class);
                    startActivity(menu);
                    break;
                case R.id.tv_search:
                    Intent search = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(search);
                    break;
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Before any page change no item is tracked, so the first item, which matches page 0,
            // is taken as the one to uncheck.
            if (selectedMenuItem == null) {
                selectedMenuItem = bottomNavigation.getMenu().getItem(0);
            }
            selectedMenuItem.setChecked(false);
            // Page index equals menu index, so swiping to page 1 checks the second menu item.
            selectedMenuItem = bottomNavigation.getMenu().getItem(i);
            selectedMenuItem.setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // The two menu ids map to pages 0 and 1; returning false for any other id
                    // leaves the navigation selection unchanged.
                    switch (item.getItemId()) {
                        case R.id.navigation_main_nearby:
                            viewPager.setCurrentItem(0);
                            return true;
                        case R.id.navigation_main_local:
                            viewPager.setCurrentItem(1);
                            return true;
                    }
                    return false;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_main);
        findViewById(R.id.ibt_add_step).setVisibility(View.GONE);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        Fragment[] fragments = new Fragment[2];
        NearbyFragment nearby = new NearbyFragment();
        LocalFragment local = new LocalFragment();
        // Each presenter is built with its fragment and is not kept by this activity.
        new NearbyPresenter(nearby);
        new LocalPresenter(local);
        fragments[0] = nearby;
        fragments[1] = local;
        // The titles follow the fragments' order: nearby first, local second.
        TabFragmentAdapter pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments, new String[]{"附近", "本地"});
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        findViewById(R.id.ibt_add).setOnClickListener(headerClickListener);
        avatarButton = (ImageButton) findViewById(R.id.ibt_menu);
        avatarButton.setOnClickListener(headerClickListener);
        findViewById(R.id.tv_search).setOnClickListener(headerClickListener);

        presenter = new MainPresenter(this);

        UpdateManager.getInstance().checkUpdate(this, getResources().getString(R.string.app_name), getPackageName(), false);
        // The PRIMARY and SECONDARY styles each get their own strategy; any other style gets the
        // default one.
        layoutStrategy = AppConfig.Style.current == AppConfig.Style.PRIMARY ?
                new PrimaryLayoutStrategy(this) : AppConfig.Style.current == AppConfig.Style.SECONDARY ?
                new SecondaryLayoutStrategy(this) : new DefaultLayoutStrategy(this);
        presenter.start(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar is reloaded on each resume, so a login or profile change made on another
        // screen shows on return.
        showUser(UserManager.getInstance().getUser());
    }

    @Override
    public void showUser(Object user) {
        // The contract passes an Object, and anything but a FanUser throws ClassCastException
        // here.
        FanUser fanUser = (FanUser) user;
        Glide.with(this).load(fanUser.getIcon()).apply(avatarOptions).into(avatarButton);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan from the request started in the popup is handled. The scanned
        // text is read from the "SCAN_RESULT" extra, and text that Gson cannot parse as QrCodeData
        // brings up a toast saying the code is not recognized.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            try {
                new Gson().fromJson(scanResult, QrCodeData.class);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void setPresenter(ProcessItem item) {
        // Replaces the presenter made in onCreate with the given item, which must implement
        // MainContract.Presenter or the cast throws.
        presenter = (MainContract.Presenter) item;
    }

    @Override
    public void onComplete() {

    }
}
