/*
 * Shows a round progress bar from the progressdialog layout in an untitled, non-cancellable dialog
 * with a transparent background. The bar is looked up only in onCreate, so setProgress and
 * setProgressMax do nothing until the dialog has been shown. Both methods narrow their long
 * argument to int.
 */
package net.zalvimex.component.videoshare.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import net.zalvimex.component.videoshare.R;

public class ProgressDialogs extends Dialog {

    private RoundProgressBar progressBar;

    public ProgressDialogs(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setContentView(R.layout.progressdialog);
        progressBar = findViewById(R.id.progress_bar);
    }

    public void setProgress(long progress) {
        if (progressBar != null) {
            progressBar.setProgress((int) progress);
        }
    }

    public void setProgressMax(long progressMax){
        if (progressBar != null) {
            progressBar.setMax((int) progressMax);
        }
    }
}
