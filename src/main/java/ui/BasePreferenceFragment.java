/*
 * Abstract base for preference screens. It keeps the host activity once attached, always reports
 * itself on through Toggle, and offers helpers that attach intents or click listeners to
 * preferences, skipping null targets.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import androidx.annotation.NonNull;

import miuix.appcompat.app.AppCompatActivity;
import miuix.preference.PreferenceFragment;

import app.stat.Toggle;

public abstract class BasePreferenceFragment extends PreferenceFragment implements View.OnClickListener, Toggle {
    /**
     * Set in onAttach and null before it.
     */
    public AppCompatActivity activity;

    /**
     * 获取Fragment的简单名称，即类名
     * @return Fragment的简单名称（如"BaseFragment"）
     */
    public String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isOn() {
        // Every subclass reports on unless it overrides this.
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a miuix AppCompatActivity.
        activity = (AppCompatActivity) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 设置指定Preference的Intent意图（用于点击跳转到对应的Activity）
     * @param preference 目标Preference对象
     * @param intent 要设置的Intent意图
     */
    public void setPreferenceIntent(Preference preference, Intent intent) {
        if (preference != null) {
            preference.setIntent(intent);
        }
    }

    /**
     * 通过Preference的Key设置对应的Intent意图
     * @param preferenceKey 目标Preference的Key
     * @param intent 要设置的Intent意图
     */
    public void setPreferenceIntentByKey(String preferenceKey, Intent intent) {
        // findPreference returns null for an unknown key, so a missing key is silently ignored.
        Preference preference =  findPreference(preferenceKey);
        if (preference != null) {
            preference.setIntent(intent);
        }
    }

    /**
     * 设置Preference的监听器
     * @param preference 目标Preference对象
     * @param listener 监听器实例
     */
    public void setPreferenceListener(Preference preference, Preference.OnPreferenceClickListener listener) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    /**
     * 通过Preference的Key设置监听器
     * @param preferenceKey 目标Preference的Key
     * @param listener 监听器实例
     */
    public void setPreferenceListenerByKey(String preferenceKey, Preference.OnPreferenceClickListener listener) {
        // As with intents, an unknown key leaves no listener set and raises no error.
        Preference preference =  findPreference(preferenceKey);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    /**
     * Left empty, so a click does nothing unless a subclass overrides this.
     */
    @Override
    public void onClick(View view) {

    }
}
