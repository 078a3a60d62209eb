package com.draderio.digital

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * Activity scanner barcode kustom.
 */
class CustomScannerActivity : CaptureActivity()
