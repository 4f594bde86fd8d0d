/*
 * Fragment version of the draft-on-exit prompt: the host calls handleBack, and true means the
 * save/delete/cancel dialog was shown and the back action should stop there. Subclasses decide
 * what counts as input and carry out each dialog choice. Unlike the activity version, it does not
 * require a draft or close a menu first.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented

public abstract class BaseTougaoFragment extends Fragment {

    protected abstract boolean hasInput();
    protected abstract void saveDraft();
    protected abstract void deleteDraft();
    protected abstract void cancelDialog();

    /**
     * Shows the dialog whenever the subclass reports input.
     */
    protected boolean isNeedSaveBeforeExit() {
        if (hasInput()) {
            initSaveDraftDialog();
            return true;
        }
        return false;
    }

    /**
     * Same index mapping as the activity: 0 saves, 1 deletes, 2 cancels, then dismisses.
     */
    protected void initSaveDraftDialog() {
        CharSequence[] items = new CharSequence[]{
                getString(R.string.btn_save_draft),
                getString(R.string.btn_delete),
                getString(R.string.btn_cancel)};
        android.app.Dialog dialog = CuttListDialog.createDialog(
                getActivity(), getActivity().getLayoutInflater(),
                getString(R.string.btn_draft_next), items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                saveDraft();
                                break;
                            case 1:
                                deleteDraft();
                                break;
                            case 2:
                                cancelDialog();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Anonymous users always get false, so the caller goes ahead with its normal back handling.
     */
    public boolean handleBack() {
        if (ZhiyueApplication.getApplication().getZhiyueModel().isUserAnonymous()) {
            return false;
        } else {
            return isNeedSaveBeforeExit();
        }
    }

}
