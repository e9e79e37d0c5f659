package app.data;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.jenswines.JensWinesActivity;
import com.sydelix.jenswines.R;

import a.a.e.a_2;
import a.a.e.b_2;

/*
 * This class defines the results received from a Barcode Scanner Activity. It is expected that
 * a valid product code was scanned and returned.
 */
public final class BarcodeResultListener implements b_2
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
    public final void a(Object result)
    {
        a_2 activityResult = (a_2) result;

        // Retrieve the values returned from the Barcode Scanner Activity
        if (activityResult.b_4 == Activity.RESULT_OK)
        {
            Intent returnedIntent = activityResult.c;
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
