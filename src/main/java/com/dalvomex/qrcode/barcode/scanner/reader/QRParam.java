/*
 * Gathers app-wide constants read as static fields elsewhere: permission request codes, function
 * selectors, placement identifiers, related package names, colours and Handler message codes.
 * Nothing here holds logic, so changing a value changes every comparison made against it.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

public class QRParam {

    public static final String PACKAGE_NAME = "com.dalvomex.qrcode.barcode.scanner.reader";
    /**
     * The two request codes differ so that a result callback can tell a camera request from a
     * storage-read request; new codes must stay distinct from these.
     */
    public static final int REQUEST_CAMERA = 6000;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 6001;

    /**
     * The selectors are sparse (0, 2, 6), so callers must compare against these names rather than
     * treat them as consecutive indices.
     */
    public static final int FUNCTION_SCAN = 0,
            FUNCTION_HISTORY = 2,
            FUNCTION_SHARE = 6;

    /**
     * These strings are keyed by placement name, and the six placement entries hold the same
     * value, so the placement cannot be told apart by value alone.
     */
    public static final String DALVOMEX_EXIT = "ca-app-pub-0000000000000000/0000000000";
    public static final String DALVOMEX_MENU = "ca-app-pub-0000000000000000/0000000000";
    public static final String DALVOMEX_SHAREBTN = "ca-app-pub-0000000000000000/0000000000";
    public static final String DALVOMEX_SHAREFUN = "ca-app-pub-0000000000000000/0000000000";
    public static final String DALVOMEX_BUTTON = "ca-app-pub-0000000000000000/0000000000";
    public static final String DALVOMEX_BANNER = "ca-app-pub-0000000000000000/0000000000";
    public static final String DALVOMEX_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    public static final String TAG = "QrReaderApp";
    public static final String DEVELOPER_ID = "DalvoMex";
    public static final String EMAIL_ADDRESS = "developer@mail.example";
	public static final String QR2_PACKAGE_NAME = "com.application_4u.qrcode.barcode";
	public static final String QR2L_PACKAGE_NAME = "com.application_4u.qrcode.barcode.scanner.reader.flashlight";
	public static final String QR3_PACKAGE_NAME = "tw.mobileapp.qrcode.banner";
    public static final String QR3U_PACKAGE_NAME = "tw.mobileapp.qrcode.barcode.ultra";
    /**
     * Equals PACKAGE_NAME, so a check against either constant matches this app itself.
     */
    public static final String QR4_PACKAGE_NAME = "com.dalvomex.qrcode.barcode.scanner.reader";

    public static final String QR5_PACKAGE_NAME = "com.gogoideal.qrcode.reader.barcode.scanner.flashlight";
    public static final String SD5_PACKAGE_NAME = "com.gogoideal.sudoku";
    public static final String ZM4_PACKAGE_NAME = "com.dalvomex.magnifier.microscope.telescope";

    // color configs
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    /**
     * Masking keeps the low 24 colour bits and drops alpha: WHITE & RGB_MASK gives 0x00FFFFFF and
     * BLACK & RGB_MASK gives 0.
     */
    static final int RGB_MASK = 0x00FFFFFF;

    // Handler Message Codes.
    public static final int
			MESSAGE_SHARE_APP_PICK = 8910,
			MESSAGE_SHARE_APP_UI = 8911,

			MESSAGE_SCAN_IMAGE_PICK = 8900,

			MESSAGE_DECODER_CAMERA_OPEN_SUCCESS = 80000,
			MESSAGE_DECODER_CAMERA_OPEN_FAIL = 80001,

			MESSAGE_LOAD_NORMAL_BANNER1 = 81000,
			MESSAGE_LOAD_ADVANCE_BANNER2 = 81001,
			MESSAGE_LOAD_NORMAL_BANNER3 = 81002,
			MESSAGE_LOAD_QR5_BANNER = 81050,

			MESSAGE_ADVANCE_MENU_MAIN_RESTART = 89000,
			MESSAGE_ADVANCE_MENU_RESULT_RESTART = 89001;

    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";

}
