package com.ralrarix.app;

public final class R {
    
    public static final class styleable {
        
        public static final int[] ExtendedListView = new int[] {

        2130772034, // ExtendedListView_scrollBarPanel
        2130772035, // ExtendedListView_scrollBarPanelInAnimation
        2130772036  // ExtendedListView_scrollBarPanelOutAnimation

        };
        
        public static final int ExtendedListView_scrollBarPanel = 0;
        public static final int ExtendedListView_scrollBarPanelInAnimation = 1;
        public static final int ExtendedListView_scrollBarPanelOutAnimation = 2;

        public static final int[] FlowIndicator = new int[] {

        2130772019, // FlowIndicator_count
        2130772020, // FlowIndicator_space
        2130772021, // FlowIndicator_point_size
        2130772022, // FlowIndicator_point_seleted_color
        2130772023, // FlowIndicator_point_normal_color
        2130772024  // FlowIndicator_point_radius

        };
        
        public static final int FlowIndicator_count = 0;
        public static final int FlowIndicator_space = 1;
        public static final int FlowIndicator_point_size = 2;
        public static final int FlowIndicator_point_seleted_color = 3;
        public static final int FlowIndicator_point_normal_color = 4;
        public static final int FlowIndicator_point_radius = 5;

        public static final int[] MaterialRippleLayout = new int[] {

        2130771968, // MaterialRippleLayout_mrl_rippleColor
        2130771969, // MaterialRippleLayout_mrl_rippleDimension
        2130771970, // MaterialRippleLayout_mrl_rippleOverlay
        2130771971, // MaterialRippleLayout_mrl_rippleAlpha
        2130771972, // MaterialRippleLayout_mrl_rippleDuration
        2130771973, // MaterialRippleLayout_mrl_rippleFadeDuration
        2130771974, // MaterialRippleLayout_mrl_rippleHover
        2130771975, // MaterialRippleLayout_mrl_rippleBackground
        2130771976, // MaterialRippleLayout_mrl_rippleDelayClick
        2130771977, // MaterialRippleLayout_mrl_ripplePersistent
        2130771978, // MaterialRippleLayout_mrl_rippleInAdapter
        2130771979  // MaterialRippleLayout_mrl_rippleRoundedCorners

        };
        
        public static final int MaterialRippleLayout_mrl_rippleColor = 0;
        public static final int MaterialRippleLayout_mrl_rippleDimension = 1;
        public static final int MaterialRippleLayout_mrl_rippleOverlay = 2;
        public static final int MaterialRippleLayout_mrl_rippleAlpha = 3;
        public static final int MaterialRippleLayout_mrl_rippleDuration = 4;
        public static final int MaterialRippleLayout_mrl_rippleFadeDuration = 5;
        public static final int MaterialRippleLayout_mrl_rippleHover = 6;
        public static final int MaterialRippleLayout_mrl_rippleBackground = 7;
        public static final int MaterialRippleLayout_mrl_rippleDelayClick = 8;
        public static final int MaterialRippleLayout_mrl_ripplePersistent = 9;
        public static final int MaterialRippleLayout_mrl_rippleInAdapter = 10;
        public static final int MaterialRippleLayout_mrl_rippleRoundedCorners = 11;

        public static final int[] PagerSlidingTabStrip = new int[] {

        2130772002, // PagerSlidingTabStrip_pstsIndicatorColor
        2130772003, // PagerSlidingTabStrip_pstsUnderlineColor
        2130772004, // PagerSlidingTabStrip_pstsDividerColor
        2130772005, // PagerSlidingTabStrip_pstsDividerWidth
        2130772006, // PagerSlidingTabStrip_pstsIndicatorHeight
        2130772007, // PagerSlidingTabStrip_pstsUnderlineHeight
        2130772008, // PagerSlidingTabStrip_pstsDividerPadding
        2130772009, // PagerSlidingTabStrip_pstsTabPaddingLeftRight
        2130772010, // PagerSlidingTabStrip_pstsScrollOffset
        2130772011, // PagerSlidingTabStrip_pstsTabBackground
        2130772012, // PagerSlidingTabStrip_pstsShouldExpand
        2130772013, // PagerSlidingTabStrip_pstsTextAllCaps
        2130772014, // PagerSlidingTabStrip_pstsPaddingMiddle
        2130772015, // PagerSlidingTabStrip_pstsTextColorSelected
        2130772016, // PagerSlidingTabStrip_pstsTextAlpha
        2130772017, // PagerSlidingTabStrip_pstsTextStyle
        2130772018  // PagerSlidingTabStrip_pstsTextSelectedStyle

        };
        
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerWidth = 3;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 5;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 8;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 9;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 10;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;
        public static final int PagerSlidingTabStrip_pstsPaddingMiddle = 12;
        public static final int PagerSlidingTabStrip_pstsTextColorSelected = 13;
        public static final int PagerSlidingTabStrip_pstsTextAlpha = 14;
        public static final int PagerSlidingTabStrip_pstsTextStyle = 15;
        public static final int PagerSlidingTabStrip_pstsTextSelectedStyle = 16;

        public static final int[] Point = new int[] {

        2130771992  // Point_pointDrawable

        };
        
        public static final int Point_pointDrawable = 0;

        public static final int[] RoundImageView = new int[] {

        2130772040, // RoundImageView_borderRadius
        2130772041  // RoundImageView_type

        };
        
        public static final int RoundImageView_borderRadius = 0;
        public static final int RoundImageView_type = 1;

        public static final int[] SubsamplingScaleImageView = new int[] {

        2130772042, // SubsamplingScaleImageView_src
        2130772043, // SubsamplingScaleImageView_assetName
        2130772044, // SubsamplingScaleImageView_panEnabled
        2130772045, // SubsamplingScaleImageView_zoomEnabled
        2130772046, // SubsamplingScaleImageView_quickScaleEnabled
        2130772047  // SubsamplingScaleImageView_tileBackgroundColor

        };
        
        public static final int SubsamplingScaleImageView_src = 0;
        public static final int SubsamplingScaleImageView_assetName = 1;
        public static final int SubsamplingScaleImageView_panEnabled = 2;
        public static final int SubsamplingScaleImageView_zoomEnabled = 3;
        public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
        public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;

        public static final int[] UnderlinePageIndicator = new int[] {

            16842964, // android:background
        2130772031, // UnderlinePageIndicator_fades
        2130772032, // UnderlinePageIndicator_fadeDelay
        2130772033, // UnderlinePageIndicator_fadeLength
        2130772048  // UnderlinePageIndicator_selectedColors

        };
        
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fades = 1;
        public static final int UnderlinePageIndicator_fadeDelay = 2;
        public static final int UnderlinePageIndicator_fadeLength = 3;
        public static final int UnderlinePageIndicator_selectedColors = 4;

        public static final int[] ViewPagerIndicator = new int[] {

        2130772025, // ViewPagerIndicator_vpiCirclePageIndicatorStyle
        2130772026, // ViewPagerIndicator_vpiIconPageIndicatorStyle
        2130772027, // ViewPagerIndicator_vpiLinePageIndicatorStyle
        2130772028, // ViewPagerIndicator_vpiTitlePageIndicatorStyle
        2130772029, // ViewPagerIndicator_vpiTabPageIndicatorStyle
        2130772030  // ViewPagerIndicator_vpiUnderlinePageIndicatorStyle

        };
        
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        public static final int[] XImageView = new int[] {

        2130771980, // XImageView_zoomSize
        2130771981, // XImageView_autoZoom
        2130771982, // XImageView_round
        2130771983, // XImageView_roundCorner
        2130771984, // XImageView_showImage
        2130771985, // XImageView_roundColor
        2130771986, // XImageView_radii
        2130771987, // XImageView_radiiTopLeft
        2130771988, // XImageView_radiiTopRight
        2130771989, // XImageView_radiiBottomLeft
        2130771990, // XImageView_radiiBottomRight
        2130771991  // XImageView_isAnim

        };
        
        public static final int XImageView_zoomSize = 0;
        public static final int XImageView_autoZoom = 1;
        public static final int XImageView_round = 2;
        public static final int XImageView_roundCorner = 3;
        public static final int XImageView_showImage = 4;
        public static final int XImageView_roundColor = 5;
        public static final int XImageView_radii = 6;
        public static final int XImageView_radiiTopLeft = 7;
        public static final int XImageView_radiiTopRight = 8;
        public static final int XImageView_radiiBottomLeft = 9;
        public static final int XImageView_radiiBottomRight = 10;
        public static final int XImageView_isAnim = 11;

        public static final int[] XRadioButton = new int[] {

        2130771980  // XRadioButton_zoomSize

        };
        
        public static final int XRadioButton_zoomSize = 0;

        public static final int[] numberpicker = new int[] {

        2130771993, // numberpicker_startRange
        2130771994, // numberpicker_endRange
        2130771995, // numberpicker_defaultValue
        2130771996, // numberpicker_maxValue
        2130771997  // numberpicker_wrap

        };
        
        public static final int numberpicker_startRange = 0;
        public static final int numberpicker_endRange = 1;
        public static final int numberpicker_defaultValue = 2;
        public static final int numberpicker_maxValue = 3;
        public static final int numberpicker_wrap = 4;

        public static final int[] refreshableView = new int[] {

        2130772049  // refreshableView_interceptAllMoveEvents

        };
        
        public static final int refreshableView_interceptAllMoveEvents = 0;

        public static final int[] roundedimageview = new int[] {

        2130772037, // roundedimageview_border_thickness
        2130772038, // roundedimageview_border_inside_color
        2130772039  // roundedimageview_border_outside_color

        };
        
        public static final int roundedimageview_border_thickness = 0;
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;

    }
}
