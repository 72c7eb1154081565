/*
 * Plain holder for one azan theme's code, description, local file name and bitmap.
 */
package com.bravivex.prayertime;

import android.graphics.Bitmap;

public class AzanThemeItem
{   
    String ThemeCode = "";
    String ThemeDesc = ""; 

    String LocalFile = "";

    Bitmap bmp = null;
}
