package com.galridex.camera.masksnap.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;

public class AlertDialogManager {
    public String tag = "AlertDialogManager";

    private AlertDialog dialog;

    public void dismiss() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showPermissionDialog(final Activity activity) {
        try {
            dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.createDialogThemeWrapper(activity));
            builder.setMessage(String.format(activity.getString(R.string.allow_permission_read_write), activity.getString(R.string.app_name)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        final Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(i, AppConstants.REQUEST_APP_SETTINGS);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            final int dialogColor = Color.parseColor(CommonUtils.getStringPreference(activity, "APP_COLOR_THEME", "#424242"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialogColor);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialogColor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showUpdateDialog(final Activity activity, final int action, final String updateUrl) {
        try {
            dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.createDialogThemeWrapper(activity));
            builder.setTitle(R.string.app_update_title);
            builder.setMessage(R.string.app_update_msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (updateUrl != null && updateUrl.length() > 0) {
                            try {
                                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)), 108);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        } else {
                            AdUnitIds.openAppPage(activity);
                        }

                        if (action == 2) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (action == 2) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            final int dialogColor = Color.parseColor(CommonUtils.getStringPreference(activity, "APP_COLOR_THEME", "#424242"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialogColor);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialogColor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showSettingsDialog(final Activity activity, final String title, final String message) {
        try {
            dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.createDialogThemeWrapper(activity));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        activity.startActivityForResult(intent, AppConstants.REQUEST_APP_SETTINGS);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        activity.finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            final int dialogColor = Color.parseColor(CommonUtils.getStringPreference(activity, "APP_COLOR_THEME", "#424242"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialogColor);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialogColor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showMessageDialog(final Activity activity, String message, boolean cancellable, final boolean finishOnOk) {
        try {
            dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.createDialogThemeWrapper(activity));
            builder.setMessage(message);
            builder.setCancelable(cancellable);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (finishOnOk) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            final int dialogColor = Color.parseColor(CommonUtils.getStringPreference(activity, "APP_COLOR_THEME", "#424242"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialogColor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showMessage(Activity activity, String message) {
        showMessageDialog(activity, message, true, false);
    }

    public void showAlert(Activity activity, String title, String message) {
        showSettingsDialog(activity, title, message);
    }

    public void showToast(Context context, String content) {
        try {
            Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
