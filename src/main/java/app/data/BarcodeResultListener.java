package app.data;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.jenswines.JensWinesActivity;
import com.sydelix.jenswines.R;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/*
 * This class defines the results received from a Barcode Scanner Activity. It is expected that
 * a valid product code was scanned and returned.
 */
public final class BarcodeResultListener implements ActivityResultCallback<ActivityResult>
{
    /*
     * The JensWinesActivity that declared this BarcodeResultListener
     */
    public final JensWinesActivity activity;

    public BarcodeResultListener(JensWinesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult activityResult)
    {
        // Retrieve the values returned from the Barcode Scanner Activity
        if (activityResult.getResultCode() == Activity.RESULT_OK)
        {
            Intent returnedIntent = activityResult.getData();
            String productCodeRead = returnedIntent.getExtras().getString("Barcode");

            // If the barcode scanner was cancelled then clear the productCode text field
            if (productCodeRead.equals(activity.getString(R.string.xcancelled)))
            {
                activity.messageView.setText(R.string.xscan_cancelled);
                activity.productCodeField.setText("");
            }

            // Otherwise use the returned value 
            else
            {
                activity.productCodeField.setText(productCodeRead);

                // The product code was found in the database
                if (activity.findProduct(null))
                    activity.messageView.setText(R.string.have_product);

                // The product code is not in the database yet
                else
                    activity.messageView.setText(R.string.new_product);
        	}
        }
    }
}
