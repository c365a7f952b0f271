// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no served package provides; the app
// names one of its scale types xj.h_2 (taken here as centre-crop: the stage is filled, overflow cut).
package xj;

import com.tencent.qgame.animplayer.util.ScaleTypeCenterCrop;

public class h_2 extends ScaleTypeCenterCrop {
}
