/*
 * Shows a confirmation AlertDialog whose title, message, button labels and cancelable flag travel
 * in the fragment's argument Bundle. Factory.newInstance writes them through populateArguments,
 * and onCreateDialog reads them back. Each button's click goes through a dismiss condition, a
 * no-argument function returning Boolean, and the dialog closes only when that function returns
 * true. The defaults set in the constructor return true, so both buttons then act like plain
 * dialog buttons.
 */
package np.com.softwel.swtruss2d;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfirmDialogFragment extends DialogFragment {

   @NotNull private Function0<Boolean> positiveDismissCondition;
   /**
    * Shared factory instance; the Factory constructor is private, so callers reach newInstance
    * through this field.
    */
   @NotNull public static final ConfirmDialogFragment.Factory FACTORY = new ConfirmDialogFragment.Factory();
   private HashMap viewCache;

   @NotNull
   public final Function0<Boolean> getPositiveDismissCondition() {
      return this.positiveDismissCondition;
   }

   @NotNull private Function0<Boolean> negativeDismissCondition;

   @NotNull
   public final Function0<Boolean> getNegativeDismissCondition() {
      return this.negativeDismissCondition;
   }

   /**
    * Keeping the values in the argument Bundle rather than in fields lets the framework restore
    * them when it recreates the fragment, for example after rotation.
    */
   private final void storeArguments(String title, String message, String positive, String negative, boolean cancelable) {
      Bundle args = new Bundle();
      args.putString("Title", title);
      args.putString("Message", message);
      args.putString("PositiveButton", positive);
      args.putString("NegativeButton", negative);
      args.putBoolean("Cancelable", cancelable);
      this.setArguments(args);
   }

   @Override
   @NotNull
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
      // Expects arguments written by storeArguments; a fragment built without the factory or
      // populateArguments has none to read here.
      Bundle arguments = this.getArguments();
      builder.setTitle(arguments.getString("Title"));
      builder.setMessage(arguments.getString("Message"));
      // Listeners are left null here and replaced in the show listener, because with a builder
      // listener the dialog would dismiss on every click whatever the conditions return.
      builder.setPositiveButton(arguments.getString("PositiveButton"), null);
      builder.setNegativeButton(arguments.getString("NegativeButton"), null);
      // Only false needs action, since a new builder already produces a cancelable dialog.
      if (!arguments.getBoolean("Cancelable"))
         builder.setCancelable(false);

      final AlertDialog dialog = builder.create();
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public final void onShow(DialogInterface dialogInterface) {
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the buttons can
            // be fetched only once the dialog is shown, which is why this runs in onShow.
            Button positiveButton = dialog.getButton(-1);
            Button negativeButton = dialog.getButton(-2);
            positiveButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View it) {
                  if (getPositiveDismissCondition().invoke())
                     dialog.dismiss();

               }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View it) {
                  if (getNegativeDismissCondition().invoke())
                     dialog.dismiss();

               }
            });
         }
      });
      return dialog;
   }

   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public ConfirmDialogFragment() {
      this.positiveDismissCondition = PositiveAlwaysTrue.INSTANCE;
      this.negativeDismissCondition = NegativeAlwaysTrue.INSTANCE;
   }

   public static final void populateArguments(@NotNull ConfirmDialogFragment fragment, String title, String message, String positive, String negative, boolean cancelable) {
      fragment.storeArguments(title, message, positive, negative, cancelable);
   }

   public static final class Factory {
      @NotNull
      public final ConfirmDialogFragment newInstance(@NotNull String title, @NotNull String message, @NotNull String positive_button, @Nullable String negative_button, boolean cancelable) {
         ConfirmDialogFragment fragment = new ConfirmDialogFragment();
         ConfirmDialogFragment.populateArguments(fragment, title, message, positive_button, negative_button, cancelable);
         return fragment;
      }

      private Factory() {}
   }
}
