package com.dranoria.app;

public final class R {
    public static final class style {
        public static final int AnimBottom = 0x7f080001;
        public static final int AnimationFade = 0x7f080002;
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080003;
        public static final int BuTextStyle = 0x7f080004;
        public static final int BuTypeTextStyle = 0x7f080005;
        public static final int Button01Style = 0x7f080006;
        public static final int Button02Style = 0x7f080007;
        public static final int Button03Style = 0x7f080008;
        public static final int ButtonCommitStyle = 0x7f080009;
        public static final int ButtonStyle = 0x7f08000a;
        public static final int ButtonStyle01 = 0x7f08000b;
        public static final int CheckTextStyle = 0x7f08000c;
        public static final int DialogStyle = 0x7f08000d;
        public static final int EditIntTextStyle = 0x7f08000e;
        public static final int EditText01Style = 0x7f08000f;
        public static final int EditTextStyle = 0x7f080010;
        public static final int EditTextStyle1 = 0x7f080011;
        public static final int ItemBlue01TextStyle = 0x7f080012;
        public static final int ItemDetail01TextStyle = 0x7f080013;
        public static final int ItemDetailTextStyle = 0x7f080014;
        public static final int ItemGray01SmallTextStyle = 0x7f080015;
        public static final int ItemGrayTileTextStyle = 0x7f080016;
        public static final int ItemRed01SmallTextStyle = 0x7f080017;
        public static final int ItemRed01TextStyle = 0x7f080018;
        public static final int ItemRed02TextStyle = 0x7f080019;
        public static final int ItemRedTextStyle = 0x7f08001a;
        public static final int ItemTileTextStyle = 0x7f08001b;
        public static final int ItemTimeTextStyle = 0x7f08001c;
        public static final int ItemTitleTextStyle = 0x7f08001d;
        public static final int ItemWhiteTileTextStyle = 0x7f08001e;
        public static final int MoneyTextStyle = 0x7f08001f;
        public static final int ORButtonStyle = 0x7f080020;
        public static final int ORtitleStyle = 0x7f080021;
        public static final int OrderDetailTextStyle = 0x7f080022;
        public static final int PayTextLargerStyle = 0x7f080023;
        public static final int PayTextStyle = 0x7f080024;
        public static final int RCTheme = 0x7f080025;
        public static final int RCTheme_Message_RichContent_TextView = 0x7f080026;
        public static final int RCTheme_Message_TextView = 0x7f080027;
        public static final int RCTheme_Message_Username_TextView = 0x7f080028;
        public static final int RCTheme_Notification = 0x7f080029;
        public static final int RCTheme_TextView = 0x7f08002a;
        public static final int RCTheme_TextView_Large = 0x7f08002b;
        public static final int RCTheme_TextView_Large_Inverse = 0x7f08002c;
        public static final int RCTheme_TextView_Medium = 0x7f08002d;
        public static final int RCTheme_TextView_New = 0x7f08002e;
        public static final int RCTheme_TextView_Small = 0x7f08002f;
        public static final int RcDialog = 0x7f080030;
        public static final int RedStyle = 0x7f080031;
        public static final int RedStyle1 = 0x7f080032;
        public static final int SecStyle = 0x7f080033;
        public static final int SmallTextStyle = 0x7f080034;
        public static final int StyleProgressBarMini = 0x7f080035;
        public static final int ThirdStyle = 0x7f080036;
        public static final int TitleStyle = 0x7f080037;
        public static final int aboutDetailTextStyle = 0x7f080038;
        public static final int aboutTextStyle = 0x7f080039;
        public static final int ad_date_style = 0x7f08003a;
        public static final int ad_title_style = 0x7f08003b;
        public static final int custom_checkbox = 0x7f08003c;
        public static final int encount = 0x7f08003d;
        public static final int hometitleStyle = 0x7f08003e;
        public static final int hometitleTextStyle = 0x7f08003f;
        public static final int houseTextStyle = 0x7f080040;
        public static final int mainStyle = 0x7f080041;
        public static final int mainbackgroupStyle = 0x7f080042;
        public static final int menuTabTextStyle = 0x7f080043;
        public static final int menuTextStyle = 0x7f080044;
        public static final int moneyStyle = 0x7f080045;
        public static final int new_menuTabTextStyle = 0x7f080046;
        public static final int order_or_date_style = 0x7f080047;
        public static final int preview_checkbox = 0x7f080048;
        public static final int publishbutton = 0x7f080049;
        public static final int pulishTextStyle = 0x7f08004a;
        public static final int pulishTextStyle1 = 0x7f08004b;
        public static final int ruleTextStyle = 0x7f08004c;
        public static final int share_anim = 0x7f08004d;
        public static final int succinctProgressDialog = 0x7f08004e;
        public static final int succinctProgressDialog2 = 0x7f08004f;
        public static final int succinct_dialog = 0x7f080050;
        public static final int titleStyle = 0x7f080051;
        public static final int titleTextStyle = 0x7f080052;
        public static final int umeng_fb_image_dialog_anim = 0x7f080053;
        public static final int umeng_fb_speech_dialog_style = 0x7f080054;
        public static final int upOrdownStyle = 0x7f080055;
    }
    public static final class styleable {
        /**
         * My AsyncImageView Styleable
         */
        public static final int AsyncImageView_RCCornerRadius = 1;
        public static final int AsyncImageView_RCDefDrawable = 3;
        public static final int AsyncImageView_RCMinShortSideSize = 0;
        public static final int AsyncImageView_RCShape = 2;
        public static final int[] AsyncImageView = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        /**
         * My CategoryTabStrip Styleable
         */
        public static final int CategoryTabStrip_currentIndex = 0;
        public static final int[] CategoryTabStrip = {
            0x7f010005
        };
        /**
         * My CountDownView Styleable
         */
        public static final int CountDownView_background_color = 0;
        public static final int CountDownView_border_color = 2;
        public static final int CountDownView_border_width = 1;
        public static final int CountDownView_text = 3;
        public static final int CountDownView_text_color = 5;
        public static final int CountDownView_text_size = 4;
        public static final int[] CountDownView = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        /**
         * My EasyProgress Styleable
         */
        public static final int EasyProgressAttr_arcColor = 0;
        public static final int EasyProgressAttr_borderWidth = 1;
        public static final int[] EasyProgressAttr = {
            0x7f01000c, 0x7f01000d
        };
        /**
         * My InputView Styleable
         */
        public static final int InputView_RCStyle = 0;
        public static final int[] InputView = {
            0x7f01000e
        };
        /**
         * My LetterListView Styleable
         */
        public static final int LetterListView_textColor = 1;
        public static final int LetterListView_textSize = 0;
        public static final int[] LetterListView = {
            0x7f01000f, 0x7f010010
        };
        /**
         * My PullToRefresh Styleable
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] PullToRefresh = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
            0x7f010021, 0x7f010022, 0x7f010023
        };
        /**
         * My RCCircleFlowIndicator Styleable
         */
        public static final int RCCircleFlowIndicator_RCActiveColor = 0;
        public static final int RCCircleFlowIndicator_RCActiveType = 7;
        public static final int RCCircleFlowIndicator_RCCentered = 4;
        public static final int RCCircleFlowIndicator_RCFadeOut = 5;
        public static final int RCCircleFlowIndicator_RCInactiveColor = 1;
        public static final int RCCircleFlowIndicator_RCInactiveType = 6;
        public static final int RCCircleFlowIndicator_RCRadius = 2;
        public static final int RCCircleFlowIndicator_RCSnap = 8;
        public static final int RCCircleFlowIndicator_RCSpacing = 3;
        public static final int[] RCCircleFlowIndicator = {
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
            0x7f01002c
        };
        /**
         * My RCViewFlow Styleable
         */
        public static final int RCViewFlow_RCSideBuffer = 0;
        public static final int[] RCViewFlow = {
            0x7f01002d
        };
        /**
         * My RoundProgressBar Styleable
         */
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 4;
        public static final int RoundProgressBar_textColors = 2;
        public static final int RoundProgressBar_textSizes = 3;
        public static final int[] RoundProgressBar = {
            0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032
        };
        /**
         * My SlidingMenu Styleable
         */
        public static final int SlidingMenu_rightPadding = 0;
        public static final int[] SlidingMenu = {
            0x7f010000
        };
        /**
         * My RoundedImageView Styleable
         */
        public static final int roundedimageview01_border_inside_color01 = 1;
        public static final int roundedimageview01_border_outside_color01 = 2;
        public static final int roundedimageview01_border_thickness01 = 0;
        public static final int[] roundedimageview01 = {
                0x7f010036, 0x7f010037, 0x7f010038
        };
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;
        public static final int roundedimageview_border_thickness = 0;
        public static final int[] roundedimageview = {
            0x7f010033, 0x7f010034, 0x7f010035
        };
    }
}
