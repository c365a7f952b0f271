package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.TalentBangRepository;
import app.fashion.FigureManager;
import app.figure.SpaceFigureBuilder;
import figuredata.FigureListResult;

/**
 * The figure jobs of part S6 through the app's FigureManager against stubs/server (the figure
 * host): list, info, preview, draw page and draw, dressing, converting scraps and recycling them.
 */
@RunWith(AppTestRunner.class)
public class FamilyFiguresTest {

    private static String newUser(String gender) {
        server.Users.User user = server.Users.create();
        user.gender = gender;
        return user.id;
    }

    @Test
    public void theListShowsTheThemesFiguresForTheUsersSex() throws Exception {
        FigureManager figures = FigureManager.getInstance();

        FigureListResult result = figures.getFigureList("100001", 1);
        assertEquals(4, result.getFigures().size());
        assertEquals(2, result.getThemes().size());
        assertTrue(result.getAlreadyPutOnIds().contains(5));
        assertEquals(3, figures.getFigureList("100002", 1).getFigures().size());
        assertNull(figures.getFigureList("999", 1));
        assertEquals("星光长裙", figures.getFigureInfo("100001", 2).getName());
        assertNull(figures.getFigureInfo("100001", 77));
    }

    @Test
    public void thePreviewHasTheChosenBackgroundAndFigures() throws Exception {
        SpaceFigureBuilder preview = new TalentBangRepository().getPreviewFigure("102", "1,2");

        assertEquals(2, preview.getLayers().size());
        assertEquals("清风发型", preview.getLayers().get(0).name);
        assertNull(new TalentBangRepository().getPreviewFigure("2", "1"));
    }

    @Test
    public void aDrawNeedsDiamondsTheUserHasNot() throws Exception {
        FigureManager figures = FigureManager.getInstance();

        assertEquals(100, figures.getDrawPage("100002", 1).getOneDrawCost());
        Object[] draw = figures.drawFigure("100002", 1, 1);
        assertEquals(2, draw[0]);
        assertEquals("钻石不足，请先充值", draw[3]);
        assertEquals("抽奖次数有误", figures.drawFigure("100002", 5, 1)[3]);
    }

    @Test
    public void scrapsConvertIntoAFigureThatIsThenDressed() throws Exception {
        String user = newUser("2");
        FigureManager figures = FigureManager.getInstance();

        assertEquals(0, figures.dressFigure(user, 2, 1)[0]);
        assertEquals("碎片不足，还差8片", figures.convertFigure(user, 2, 1)[2]);
        assertEquals(1, figures.convertFigure("100001", 102, 2)[1]);
        Object[] dressed = figures.dressFigure("100001", 102, 2);
        assertEquals(1, dressed[0]);
        assertEquals("102", dressed[4]);
        assertEquals(1, figures.dressFigure(user, 1, 1)[0]);
    }

    @Test
    public void recyclingTakesOnlyTheScrapsHeld() throws Exception {
        FigureManager figures = FigureManager.getInstance();

        assertEquals(0, figures.recycleFigure("100002", 3, 6)[0]);
        Object[] recycled = figures.recycleFigure("100002", 3, 2);
        assertEquals(1, recycled[0]);
        assertEquals("回收成功，获得20积分", recycled[1]);
        assertEquals(0, figures.recycleFigure("100002", 3, 4)[0]);
    }
}
