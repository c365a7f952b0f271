package app.obtafen

/**
 * code is the number sent as field "c" in uploads and printed by toLogString, so existing values
 * must stay fixed and new entries need unused numbers.
 */
enum class SongPage (val code:Int) {
    /**空*/
    NONE (0),
    /**K房*/
    KROOM (1),
    /**发起唱唱唱*/
    SINGSONG (2),
    /**首页*/
    HOME (3),
    /**动态*/
    DYNAMIC (4),
    /**我的作品*/
    MYWORKS (5),
    /**首页精选好歌*/
    HOME_JXHG (6),
    /**首页出新好歌*/
    HOME_CXHG (7),
    /**首页追星之歌*/
    HOME_ZXZJ (8),
    /**首页麦侃排行榜*/
    HOME_MCPhb (9),
    /**个人用户动态*/
    USER_DYNAMIC (10),
    /**个人用户作品*/
    USER_WORKS (11),
    /**个人中心--我的--明星歌曲*/
    SELFCENTER_STARSONG (12),
    /** 个人中心--我的--我的歌曲*/
    SELFCENTER_MYSONG (13),
    /** 个人中心--我的--我的专辑*/
    SELFCENTER_MYALBUM (14),
    /** 个人中心--我的--我的合唱*/
    SELFCENTER_CHORUS (15),
    /** 个人中心--我的--我的翻录了*/
    SELFCENTER_FLLow (16),
    /** 个人中心--我的--我的云窖藏*/
    SELFCENTER_CLOUD (17),
    /** 聊天页*/
    CHAT (18),
    /** 编辑作品页*/
    EDITWORKS (19),
}
