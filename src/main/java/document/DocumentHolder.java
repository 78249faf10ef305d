package document;

/** Data groups of the read document as logged. */
@androidx.annotation.Keep
public class DocumentHolder {
    private model.RecordDestination edlDg1;
    private model.BytesDestination edlBytesSource;
    private model.MapDestination edlDg11;
    private model.TextDestination edlDg12;
    private model.ListDestination edlCom;
    private model.Dg1Holder dg1;
    private model.PersonData dg11;
    /**
     * dg2 and dg3 share one type for their face and fingerprint records.
     */
    private model.SubRecordData dg2;
    private model.SubRecordData dg3;
    private model.FlagData dg5;
    private model.RawData dg14;
    private model.KeyData dg15;
    private model.SourceAttrData dg16;
    private mj.DocumentHolder protocolContext;

    /**
     * Every field is null until its setter is called, and each setter stores the given object
     * itself.
     */
    public model.RecordDestination getEdlDg1() { return edlDg1; }
    public void setEdlDg1(model.RecordDestination value) { this.edlDg1 = value; }
    public model.BytesDestination getEdlBytesSource() { return edlBytesSource; }
    public void setEdlBytesSource(model.BytesDestination value) { this.edlBytesSource = value; }
    public model.MapDestination getEdlDg11() { return edlDg11; }
    public void setEdlDg11(model.MapDestination value) { this.edlDg11 = value; }
    public model.TextDestination getEdlDg12() { return edlDg12; }
    public void setEdlDg12(model.TextDestination value) { this.edlDg12 = value; }
    public model.ListDestination getEdlCom() { return edlCom; }
    public void setEdlCom(model.ListDestination value) { this.edlCom = value; }
    public model.Dg1Holder getDg1() { return dg1; }
    public void setDg1(model.Dg1Holder value) { this.dg1 = value; }
    public model.PersonData getDg11() { return dg11; }
    public void setDg11(model.PersonData value) { this.dg11 = value; }
    public model.SubRecordData getDg2() { return dg2; }
    public void setDg2(model.SubRecordData value) { this.dg2 = value; }
    public model.SubRecordData getDg3() { return dg3; }
    public void setDg3(model.SubRecordData value) { this.dg3 = value; }
    public model.FlagData getDg5() { return dg5; }
    public void setDg5(model.FlagData value) { this.dg5 = value; }
    public model.RawData getDg14() { return dg14; }
    public void setDg14(model.RawData value) { this.dg14 = value; }
    public model.KeyData getDg15() { return dg15; }
    public void setDg15(model.KeyData value) { this.dg15 = value; }
    public model.SourceAttrData getDg16() { return dg16; }
    public void setDg16(model.SourceAttrData value) { this.dg16 = value; }
    public mj.DocumentHolder getProtocolContext() { return protocolContext; }
    public void setProtocolContext(mj.DocumentHolder value) { this.protocolContext = value; }
}
