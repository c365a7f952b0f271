package parser;

import app.parser.XmlRecordHandler;
import model.UpdateInfo;

/** Reads the update notice: one root element whose children are the UpdateInfo fields. */
public class UpdateXmlHandler extends XmlRecordHandler {
    private UpdateInfo updateInfo;

    public UpdateXmlHandler() {
        super(1);
    }

    @Override
    protected void onRecordStart() {
        updateInfo = new UpdateInfo();
    }

    @Override
    protected void onField(String name, String value) {
        switch (name) {
            case "versioncode": updateInfo.setVersionCode(toInt(value)); break;
            case "title": updateInfo.setTitle(value); break;
            case "content": updateInfo.setContent(value); break;
            case "updatetype": updateInfo.setUpdateType(toInt(value)); break;
            case "url": updateInfo.setUrl(value); break;
            case "downloadparam": updateInfo.setDownloadParam(value); break;
            default: break;
        }
    }

    /** The notice read, or null when the document was empty. */
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
