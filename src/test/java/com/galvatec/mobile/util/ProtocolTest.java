package com.galvatec.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.model.AlbumListBean;
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.model.SlideShowBean;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** The app's request and list parsers against the replacement server, through the code's own URLs. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static final String API = "http://www.frameserver.example:8081/ks782/api/v2/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void loginGivesTokenUidAndKindOrTheServersError() {
        String sn = TestSupport.unique("SN");
        String email = TestSupport.registerOwner("secret1", sn);
        RequestService service = new RequestService();

        HashMap<String, Object> ok = service.postUserAuthInfo(TestSupport.API + "user/login?email=" + email + "&password=secret1");
        assertNull(ok.get("code"));
        assertEquals(32, ((String) ok.get("access_token")).length());
        assertNotNull(ok.get("uid"));
        assertEquals("CLOUD_FRMAE", ok.get("user_type"));

        HashMap<String, Object> wrong = service.postUserAuthInfo(TestSupport.API + "user/login?email=" + email + "&password=other1");
        assertEquals("10001", wrong.get("code"));
        assertTrue(((String) wrong.get("message")).length() > 0);
    }

    @Test
    public void listsParseFramesAlbumsAndCommunityPhotos() throws Exception {
        String ownerSn = TestSupport.unique("SN");
        String ownerEmail = TestSupport.registerOwner("secret1", ownerSn);
        String guestEmail = TestSupport.registerGuest("secret2", ownerEmail, ownerSn);
        String guest = (String) TestSupport.call("user/login?email=" + guestEmail + "&password=secret2").get("access_token");
        String owner = (String) TestSupport.call("user/login?email=" + ownerEmail + "&password=secret1").get("access_token");
        FileParserUtils parser = new FileParserUtils();

        List<FrameInfoBean> ownerFrames = parser.getFrameInfo(API + "frame/list?access_token=" + owner);
        assertEquals(1, ownerFrames.size());
        assertEquals("OWNER", ownerFrames.get(0).getType());
        assertEquals(ownerSn, ownerFrames.get(0).getSN());
        List<FrameInfoBean> guestFrames = parser.getFrameInfo(API + "frame/list?access_token=" + guest);
        assertEquals(1, guestFrames.size());
        assertEquals("Home", guestFrames.get(0).getName());
        assertTrue(!"OWNER".equalsIgnoreCase(guestFrames.get(0).getType()));

        assertEquals("ok", TestSupport.call("album/add?name=Summer&access_token=" + owner).get("code"));
        List<AlbumListBean> albums = parser.getAlbumListAll(API + "album/list?access_token=" + owner);
        AlbumListBean summer = albums.get(albums.get(0).getName().equals("Summer") ? 0 : 1);
        assertEquals(2, albums.size());
        assertEquals(200, TestSupport.upload(owner, "album_id", summer.getID(),
                TestSupport.photo(folder.getRoot(), "a.png", 0xff0000), TestSupport.photo(folder.getRoot(), "b.png", 0x00ff00)));
        albums = parser.getAlbumListAll(API + "album/list?access_token=" + owner);
        summer = albums.get(albums.get(0).getName().equals("Summer") ? 0 : 1);
        assertEquals("2", summer.getCount());
        assertTrue(summer.getDate().length() >= 10);

        List<SlideShowBean> photos = parser.getSlideShowAll(API + "album/detail?album_id=" + summer.getID() + "&access_token=" + owner);
        assertEquals(2, photos.size());
        assertEquals("ok", TestSupport.call("community/share/add?tag_id=26&photo_id=" + photos.get(1).getID() + "&access_token=" + owner).get("code"));
        List<SlideShowBean> shared = parser.getCommunityInfo(API + "community/sort?tag_id=26&access_token=" + guest);
        SlideShowBean mine = shared.stream().filter(p -> p.getID().equals(photos.get(1).getID())).findFirst().get();
        assertTrue(mine.getfullUrl().startsWith("http://www.frameserver.example:8081/"));
        assertNotNull(mine.getImage());
    }
}
