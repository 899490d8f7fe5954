/*
 * Supplies the pages of a first-run guide and names StartupActivity as the screen that follows it.
 * The last of the three pages holds a privacy-policy checkbox that gates the start button, and
 * that button ends the intro.
 */
package wang.buxiang.process.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.process.R;
import wang.buxiang.wheel.activity.GuideActivity;

public class IntroActivity extends GuideActivity {

    Button startButton;
    CheckBox agreeCheckBox;

    @Override
    public List<View> getPages() {
        List<View> views = new ArrayList<>();
        views.add(LayoutInflater.from(this).inflate(R.layout.item_intro0, null));
        views.add(LayoutInflater.from(this).inflate(R.layout.item_intro1, null));
        View v=LayoutInflater.from(this).inflate(R.layout.item_intro_yinsi, null);
        startButton = (Button) v.findViewById(R.id.button);
        // The button starts disabled with a prompt to read and agree to the privacy policy, so the
        // intro cannot be finished until the box is checked.
        startButton.setEnabled(false);
        startButton.setText("请阅读并同意隐私政策");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });
        agreeCheckBox=(CheckBox)v.findViewById(R.id.checkBox);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box enables the button and relabels it with the app name; unticking
                // it restores the disabled prompt.
                startButton.setEnabled(isChecked);
                startButton.setText(isChecked?"开启"+getString(R.string.app_name):"请阅读并同意隐私政策");
            }
        });
        views.add(v);
        return views;
    }

    @Override
    public Class getNextActivity() {
        return StartupActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
