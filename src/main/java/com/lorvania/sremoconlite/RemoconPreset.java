/*
 * Builds a fixed table of three presets. Each preset holds code values, three two-element ranges,
 * five offsets, and defaulted fields that the constructor leaves untouched. initPresets reuses
 * shared scratch arrays between constructor calls, which works because the constructor copies them
 * element by element into each instance's own arrays.
 */
package com.lorvania.sremoconlite;

public class RemoconPreset {

    /**
     * Entries stay null until initPresets runs.
     */
    static final RemoconPreset presets[] = new RemoconPreset[3];

    //리모컨 프리셋 생성
    public static void initPresets() {

        int[] codes = {-1, -1, -1, -1, -1};
        double[] rangeA = {0, 0};
        double[] rangeB = {0, 0};
        double[] rangeC = {0, 0};
        double[] offsets = {0, 0, 0, 0, 0};

        codes[0] = 347;  codes[1] = 231;  rangeA[0] = 3000;  rangeA[1] = 9000;  rangeB[0] = 534;  rangeB[1] = 524;  rangeC[0] = 534;  rangeC[1] = 1518;  offsets[0] = 2000;  offsets[1] = 2500; presets[0] = new RemoconPreset(codes, rangeA, rangeB, rangeC, offsets);
        // Scratch values that are not reassigned carry over: this preset keeps offsets 2000 and
        // 2500 from the first, and codes 2 to 4 stay -1.
        codes[0] = 59;   codes[1] =  -1;  rangeA[0] = 8772;  rangeA[1] = 4028;  rangeB[0] = 500;  rangeB[1] = 520;  rangeC[0] = 500;  rangeC[1] = 1521; presets[1] = new RemoconPreset(codes, rangeA, rangeB, rangeC, offsets);
        // Codes become 295, 231, 115, 327, -1, and the offsets still hold 2000 and 2500.
        codes[0] = 295;  codes[1] = 231;  codes[2] = 115;   codes[3] =  327;  rangeA[0] = 4402;  rangeA[1] = 4348; rangeB[0] = 593;  rangeB[1] = 487;  rangeC[0] = 593;  rangeC[1] = 1569; presets[2] = new RemoconPreset(codes, rangeA, rangeB, rangeC, offsets);

    }

    //프리셋 구조체 정의
    public int[] codes = {-1, -1, -1, -1, -1};  //코드
    public byte[] codeFlags = {-1, 0};
    public double[] rangeA = {8000, 4000};
    public byte[] flagsB = {-1, 0};
    public double[] rangeB = {526, 526};
    public byte[] flagsC = {-1, 0};
    public double[] rangeC = {526, 1474};
    public double[] offsets = {0, 0, 0, 0, 0};
    public double startValue = 0;
    public double scale = 1;
    public int mode = 1;
    double sizes[] = {250, 250};
    double radius = 500;

    /**
     * Arguments shorter than the fields leave the default values in place. A codes, rangeA, rangeB
     * or offsets array longer than its field throws. rangeC is always read for two elements, so a
     * shorter one throws.
     */
    public RemoconPreset(int[] codes, double[] rangeA, double[] rangeB, double[] rangeC, double[] offsets) {
        for (int i=0; i < codes.length; i++) {
            this.codes[i]=codes[i];
        }
        for (int i=0; i < rangeA.length; i++) {
            this.rangeA[i]=rangeA[i];
        }
        for (int i=0; i < rangeB.length; i++) {
            this.rangeB[i]=rangeB[i];
        }
        for (int i=0; i < this.rangeC.length; i++) {
            this.rangeC[i]=rangeC[i];
        }
        for (int i=0; i < offsets.length; i++) {
            this.offsets[i]=offsets[i];
        }
    }

}
