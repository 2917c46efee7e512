/*
 * Holds fixed groups of int constants, each group a public static final int array filled once by
 * the class's static initializer. There is no instance state or method: readers take the arrays
 * straight from the class, and the JVM runs the initializer before any field is first read, so no
 * array is ever seen unset. Within each array the values are listed in ascending order, and values
 * below 17,000,000 come before those above 2,130,000,000. Many values appear in more than one
 * array, but each array is its own object.
 */
package com.lorvania.sremoconlite;

/**
 * Being abstract with no constructor of its own, the class is not meant to be instantiated with
 * new; everything it offers is reached through the static fields.
 */
public abstract class AttrIdGroups {
    /**
     * Each field is final, so the reference cannot be re-pointed after initialization, but Java
     * does not freeze array elements: any code holding one of these arrays can overwrite an entry,
     * and since one instance is shared, every later reader sees that change.
     */
    public static final int[] attrIdsSmallA;
    public static final int[] attrIdsSmallB;
    public static final int[] attrIdsSmallC;
    public static final int[] attrIdsSmallD;
    public static final int[] attrIdsSmallE;
    public static final int[] attrIdsSmallF;
    public static final int[] attrIdsSmallG;
    public static final int[] attrIdsSmallH;
    public static final int[] attrIdsSmallI;
    public static final int[] attrIdsSmallJ;
    public static final int[] attrIdsSmallK;
    public static final int[] attrIdsSmallL;
    public static final int[] attrIdsSmallM;
    public static final int[] attrIdsSmallN;
    public static final int[] attrIdsSmallO;
    public static final int[] attrIdsSmallP;
    public static final int[] attrIdsSmallQ;
    public static final int[] attrIdsSmallR;
    public static final int[] attrIdsSmallS;
    public static final int[] attrIdsSmallT;
    public static final int[] attrIdsSmallU;
    public static final int[] attrIdsSmallV;
    public static final int[] attrIdsSmallW;
    public static final int[] attrIdsSmallX;
    public static final int[] attrIdsSmallY;
    public static final int[] attrIdsSmallZ;
    /**
     * This second run of 26 fields follows the same pattern as the first run. Each is assigned
     * exactly once in the static block, which Java requires of a static final field with no
     * initializer on its declaration.
     */
    public static final int[] attrIdsBigA;
    public static final int[] attrIdsBigB;
    public static final int[] attrIdsBigC;
    public static final int[] attrIdsBigD;
    public static final int[] attrIdsBigE;
    public static final int[] attrIdsBigF;
    public static final int[] attrIdsBigG;
    public static final int[] attrIdsBigH;
    public static final int[] attrIdsBigI;
    public static final int[] attrIdsBigJ;
    public static final int[] attrIdsBigK;
    public static final int[] attrIdsBigL;
    public static final int[] attrIdsBigM;
    public static final int[] attrIdsBigN;
    public static final int[] attrIdsBigO;
    public static final int[] attrIdsBigP;
    public static final int[] attrIdsBigQ;
    public static final int[] attrIdsBigR;
    public static final int[] attrIdsBigS;
    public static final int[] attrIdsBigT;
    public static final int[] attrIdsBigU;
    public static final int[] attrIdsBigV;
    public static final int[] attrIdsBigW;
    public static final int[] attrIdsBigX;
    public static final int[] attrIdsBigY;
    public static final int[] attrIdsBigZ;
    /**
     * The Zero-suffixed fields continue the pattern, and only the A and B forms exist, so the
     * class declares 54 array fields in all.
     */
    public static final int[] attrIdsSmallAZero;
    public static final int[] attrIdsSmallBZero;
    public static final int[] attrIdsSmallCZero;
    public static final int[] attrIdsSmallDZero;
    public static final int[] attrIdsSmallEZero;
    public static final int[] attrIdsSmallFZero;
    public static final int[] attrIdsSmallGZero;
    public static final int[] attrIdsSmallHZero;
    public static final int[] attrIdsSmallIZero;
    public static final int[] attrIdsSmallJZero;
    public static final int[] attrIdsSmallKZero;
    public static final int[] attrIdsSmallLZero;
    public static final int[] attrIdsSmallMZero;
    public static final int[] attrIdsSmallNZero;
    public static final int[] attrIdsSmallOZero;
    public static final int[] attrIdsSmallPZero;
    public static final int[] attrIdsSmallQZero;
    public static final int[] attrIdsSmallRZero;
    public static final int[] attrIdsSmallSZero;
    public static final int[] attrIdsSmallTZero;
    public static final int[] attrIdsSmallUZero;
    public static final int[] attrIdsSmallVZero;
    public static final int[] attrIdsSmallWZero;
    public static final int[] attrIdsSmallXZero;
    public static final int[] attrIdsSmallYZero;
    public static final int[] attrIdsSmallZZero;
    public static final int[] attrIdsBigAZero;
    public static final int[] attrIdsBigBZero;

    static {
        // The assignments below run in declaration order inside one static block; an exception
        // thrown here would fail class initialization and make every later access to this class
        // fail. This first array holds 29 values, all in the upper band, starting at 2130968628
        // and ending at 2130969061.
        attrIdsSmallA = new int[] {
            2130968628
            , 2130968629
            , 2130968630
            , 2130968727
            , 2130968728
            , 2130968729
            , 2130968730
            , 2130968731
            , 2130968732
            , 2130968753
            , 2130968758
            , 2130968759
            , 2130968770
            , 2130968813
            , 2130968818
            , 2130968823
            , 2130968824
            , 2130968826
            , 2130968838
            , 2130968848
            , 2130968884
            , 2130968896
            , 2130968915
            , 2130968919
            , 2130968920
            , 2130968979
            , 2130968982
            , 2130969051
            , 2130969061
        };
        // A one-element array; its single value 16842931 also appears in attrIdsBigH and
        // attrIdsBigT, each a separate array object.
        attrIdsSmallB = new int[] { 16842931 };
        // Its single value 16843071 is also the first entry of attrIdsSmallY.
        attrIdsSmallC = new int[] { 16843071 };
        // This array has length 0: a loop over it runs no iterations, and reading index 0 throws
        // ArrayIndexOutOfBoundsException, so callers that assume at least one entry must check the
        // length.
        attrIdsSmallD = new int[] {};
        // Five of these six values (2130968628, 2130968629, 2130968813, 2130968982, 2130969061)
        // also occur in attrIdsSmallA; only 2130968707 is not found there.
        attrIdsSmallE = new int[] {
            2130968628
            , 2130968629
            , 2130968707
            , 2130968813
            , 2130968982
            , 2130969061
        };
        attrIdsSmallF = new int[] {
            2130968775
            , 2130968839
        };
        attrIdsSmallG = new int[] {
            2130968610
            , 2130968611
            , 2130968612
        };
        // The lower-band value 16842994 comes first, ahead of the seven upper-band entries,
        // keeping the ascending order.
        attrIdsSmallH = new int[] {
            16842994
            , 2130968661
            , 2130968662
            , 2130968875
            , 2130968876
            , 2130968893
            , 2130968955
            , 2130968956
        };
        // These six values match attrIdsSmallPZero entry for entry, but they are two distinct
        // arrays, so writing to one does not change the other.
        attrIdsSmallI = new int[] {
            16843036
            , 16843156
            , 16843157
            , 16843158
            , 16843532
            , 16843533
        };
        // The value 16843161 is shared with attrIdsSmallK, where it is the first entry, and with
        // attrIdsSmallQZero, where it is the only entry.
        attrIdsSmallJ = new int[] {
            16842960
            , 16843161
        };
        attrIdsSmallK = new int[] {
            16843161
            , 16843849
            , 16843850
            , 16843851
        };
        // The six values split evenly: three lower-band values first, then three upper-band values
        // in ascending order.
        attrIdsSmallL = new int[] {
            16842964
            , 16843919
            , 16844096
            , 2130968770
            , 2130968776
            , 2130968870
        };
        // Four consecutive values, 2130968969 through 2130968972, with no gaps.
        attrIdsSmallM = new int[] {
            2130968969
            , 2130968970
            , 2130968971
            , 2130968972
        };
        attrIdsSmallN = new int[] {
            2130968868
            , 2130968869
        };
        attrIdsSmallO = new int[] {
            16843033
            , 2130968966
            , 2130969049
            , 2130969050
        };
        attrIdsSmallP = new int[] {
            16843074
            , 2130969046
            , 2130969047
            , 2130969048
        };
        // All seven entries are lower-band; the first, 16842804, also opens attrIdsSmallR and
        // attrIdsSmallZ.
        attrIdsSmallQ = new int[] {
            16842804
            , 16843117
            , 16843118
            , 16843119
            , 16843120
            , 16843666
            , 16843667
        };
        // Its last two values, 2130968798 and 2130969014, are also the last two entries of
        // attrIdsSmallUZero.
        attrIdsSmallR = new int[] {
            16842804
            , 2130968623
            , 2130968624
            , 2130968625
            , 2130968626
            , 2130968627
            , 2130968795
            , 2130968798
            , 2130968857
            , 2130968871
            , 2130969014
        };
        // The largest group, with 121 values: two lower-band values come first, followed by long
        // runs of consecutive upper-band values. Some steps are skipped; 2130968589 is missing
        // between 2130968588 and 2130968590, and it appears instead in attrIdsSmallAZero. Any
        // reader that indexes into this array by position would see every later index shift by one
        // if a value were inserted.
        attrIdsSmallS = new int[] {
            16842839
            , 16842926
            , 2130968576
            , 2130968577
            , 2130968578
            , 2130968579
            , 2130968580
            , 2130968581
            , 2130968582
            , 2130968583
            , 2130968584
            , 2130968585
            , 2130968586
            , 2130968587
            , 2130968588
            , 2130968590
            , 2130968591
            , 2130968592
            , 2130968593
            , 2130968594
            , 2130968595
            , 2130968596
            , 2130968597
            , 2130968598
            , 2130968599
            , 2130968600
            , 2130968601
            , 2130968602
            , 2130968603
            , 2130968604
            , 2130968605
            , 2130968606
            , 2130968609
            , 2130968613
            , 2130968614
            , 2130968615
            , 2130968616
            , 2130968622
            , 2130968641
            , 2130968655
            , 2130968656
            , 2130968657
            , 2130968658
            , 2130968659
            , 2130968664
            , 2130968665
            , 2130968675
            , 2130968680
            , 2130968713
            , 2130968714
            , 2130968715
            , 2130968716
            , 2130968717
            , 2130968718
            , 2130968719
            , 2130968720
            , 2130968721
            , 2130968724
            , 2130968739
            , 2130968755
            , 2130968756
            , 2130968757
            , 2130968760
            , 2130968762
            , 2130968765
            , 2130968766
            , 2130968767
            , 2130968768
            , 2130968769
            , 2130968823
            , 2130968837
            , 2130968873
            , 2130968874
            , 2130968877
            , 2130968878
            , 2130968879
            , 2130968880
            , 2130968881
            , 2130968882
            , 2130968883
            , 2130968906
            , 2130968907
            , 2130968908
            , 2130968914
            , 2130968916
            , 2130968934
            , 2130968935
            , 2130968936
            , 2130968937
            , 2130968946
            , 2130968947
            , 2130968948
            , 2130968949
            , 2130968963
            , 2130968964
            , 2130968986
            , 2130969025
            , 2130969026
            , 2130969027
            , 2130969028
            , 2130969030
            , 2130969031
            , 2130969032
            , 2130969033
            , 2130969036
            , 2130969037
            , 2130969063
            , 2130969064
            , 2130969065
            , 2130969066
            , 2130969073
            , 2130969075
            , 2130969076
            , 2130969077
            , 2130969078
            , 2130969079
            , 2130969080
            , 2130969081
            , 2130969082
            , 2130969083
            , 2130969084
        };
        // Its first value 2130968631 also appears in attrIdsBigK, attrIdsBigW and attrIdsBigAZero.
        attrIdsSmallT = new int[] {
            2130968631
            , 2130968784
            , 2130968785
            , 2130968786
            , 2130968787
            , 2130968819
        };
        // Seven of these ten values (2130968770, 2130968842, 2130968847, 2130968853, 2130968892
        // and two others) also appear in attrIdsSmallCZero.
        attrIdsSmallU = new int[] {
            2130968770
            , 2130968842
            , 2130968844
            , 2130968846
            , 2130968847
            , 2130968851
            , 2130968852
            , 2130968853
            , 2130968856
            , 2130968892
        };
        attrIdsSmallV = new int[] {
            2130968635
            , 2130968636
            , 2130968638
            , 2130968639
        };
        // A single-value array; the surrounding code shows no other array holding 2130968617.
        attrIdsSmallW = new int[] { 2130968617 };
        attrIdsSmallX = new int[] {
            2130968933
            , 2130968950
        };
        // Thirteen values, made up of two lower-band values followed by two consecutive upper-band
        // runs of six and five entries.
        attrIdsSmallY = new int[] {
            16843071
            , 16843072
            , 2130968668
            , 2130968669
            , 2130968670
            , 2130968671
            , 2130968672
            , 2130968673
            , 2130968733
            , 2130968734
            , 2130968735
            , 2130968736
            , 2130968737
        };
        // Thirty-four values: five lower-band values, then upper-band values. It shares
        // 2130968817, 2130968939 and 2130968953 with attrIdsBigK.
        attrIdsSmallZ = new int[] {
            16842804
            , 16842923
            , 16843039
            , 16843087
            , 16843237
            , 2130968677
            , 2130968678
            , 2130968679
            , 2130968681
            , 2130968682
            , 2130968683
            , 2130968685
            , 2130968686
            , 2130968687
            , 2130968688
            , 2130968689
            , 2130968690
            , 2130968695
            , 2130968696
            , 2130968697
            , 2130968700
            , 2130968701
            , 2130968702
            , 2130968703
            , 2130968704
            , 2130968705
            , 2130968706
            , 2130968817
            , 2130968827
            , 2130968831
            , 2130968939
            , 2130968953
            , 2130969038
            , 2130969040
        };
        // Six upper-band values; the last two, 2130968957 and 2130968958, are consecutive.
        attrIdsBigA = new int[] {
            2130968676
            , 2130968691
            , 2130968692
            , 2130968693
            , 2130968957
            , 2130968958
        };
        // Seven consecutive values, 2130968746 through 2130968752.
        attrIdsBigB = new int[] {
            2130968746
            , 2130968747
            , 2130968748
            , 2130968749
            , 2130968750
            , 2130968751
            , 2130968752
        };
        // Sixteen upper-band values; 2130969051 also appears in attrIdsSmallA and
        // attrIdsSmallYZero.
        attrIdsBigC = new int[] {
            2130968710
            , 2130968711
            , 2130968738
            , 2130968777
            , 2130968778
            , 2130968779
            , 2130968780
            , 2130968781
            , 2130968782
            , 2130968783
            , 2130968941
            , 2130968943
            , 2130968974
            , 2130969051
            , 2130969052
            , 2130969062
        };
        attrIdsBigD = new int[] {
            2130968863
            , 2130968864
        };
        // Three lower-band values followed by two upper-band values; 16843173 also opens
        // attrIdsBigR.
        attrIdsBigE = new int[] {
            16843173
            , 16843551
            , 16844359
            , 2130968618
            , 2130968855
        };
        attrIdsBigF = new int[] {
            16843015
            , 2130968666
            , 2130968667
        };
        attrIdsBigG = new int[] {
            2130968854
            , 2130968973
        };
        attrIdsBigH = new int[] {
            16842931
            , 2130968860
            , 2130968861
            , 2130968862
            , 2130968865
            , 2130968866
            , 2130968867
        };
        // These two values are also the first two entries of attrIdsBigY.
        attrIdsBigI = new int[] {
            2130968644
            , 2130968645
        };
        attrIdsBigJ = new int[] {
            2130968620
            , 2130968621
            , 2130968633
            , 2130968712
            , 2130968763
            , 2130968810
            , 2130968962
            , 2130969042
        };
        // Thirteen values; the largest is 2130969072, and the first two, 2130968631 and
        // 2130968632, match attrIdsBigAZero's last two.
        attrIdsBigK = new int[] {
            2130968631
            , 2130968632
            , 2130968640
            , 2130968770
            , 2130968788
            , 2130968789
            , 2130968817
            , 2130968825
            , 2130968890
            , 2130968918
            , 2130968939
            , 2130968953
            , 2130969072
        };
        // A single-value array holding 2130968634.
        attrIdsBigL = new int[] { 2130968634 };
        attrIdsBigM = new int[] {
            2130968849
            , 2130968872
        };
        // Seven consecutive values, 2130968799 through 2130968805.
        attrIdsBigN = new int[] {
            2130968799
            , 2130968800
            , 2130968801
            , 2130968802
            , 2130968803
            , 2130968804
            , 2130968805
        };
        // Five lower-band values (16844082 through 16844144) come before five upper-band ones.
        attrIdsBigO = new int[] {
            16844082
            , 16844083
            , 16844095
            , 16844143
            , 16844144
            , 2130968797
            , 2130968806
            , 2130968807
            , 2130968808
            , 2130969071
        };
        attrIdsBigP = new int[] {
            16843017
            , 16843264
            , 2130968809
        };
        // All twelve values are lower-band; the last four, 16844048 through 16844051, are
        // consecutive.
        attrIdsBigQ = new int[] {
            16843165
            , 16843166
            , 16843169
            , 16843170
            , 16843171
            , 16843172
            , 16843265
            , 16843275
            , 16844048
            , 16844049
            , 16844050
            , 16844051
        };
        attrIdsBigR = new int[] {
            16843173
            , 16844052
        };
        // Five lower-band values and four upper-band values. The first, 16842927, also opens
        // attrIdsSmallYZero.
        attrIdsBigS = new int[] {
            16842927
            , 16842948
            , 16843046
            , 16843047
            , 16843048
            , 2130968759
            , 2130968761
            , 2130968891
            , 2130968952
        };
        attrIdsBigT = new int[] {
            16842931
            , 16842996
            , 16842997
            , 16843137
        };
        attrIdsBigU = new int[] {
            16843436
            , 16843437
        };
        attrIdsBigV = new int[] {
            2130968699
            , 2130968835
            , 2130968836
        };
        // Sixteen values: four consecutive lower-band values, then twelve upper-band ones. The
        // final pair, 2130968975 and 2130968976, is exactly the content of attrIdsBigX.
        attrIdsBigW = new int[] {
            16843191
            , 16843192
            , 16843193
            , 16843194
            , 2130968631
            , 2130968632
            , 2130968741
            , 2130968826
            , 2130968828
            , 2130968829
            , 2130968830
            , 2130968832
            , 2130968833
            , 2130968939
            , 2130968975
            , 2130968976
        };
        // It holds the same two values that end attrIdsBigW, copied here as a separate array.
        attrIdsBigX = new int[] {
            2130968975
            , 2130968976
        };
        // Thirty-two upper-band values, including the run 2130969015 through 2130969024. It also
        // contains 2130969010, the one step missing from attrIdsSmallTZero's run.
        attrIdsBigY = new int[] {
            2130968644
            , 2130968645
            , 2130968684
            , 2130968694
            , 2130968698
            , 2130968713
            , 2130968714
            , 2130968720
            , 2130968721
            , 2130968723
            , 2130968769
            , 2130968796
            , 2130968886
            , 2130968887
            , 2130968897
            , 2130968942
            , 2130968959
            , 2130969010
            , 2130969015
            , 2130969016
            , 2130969017
            , 2130969018
            , 2130969019
            , 2130969020
            , 2130969021
            , 2130969022
            , 2130969023
            , 2130969024
            , 2130969029
            , 2130969034
            , 2130969035
            , 2130969039
        };
        // All six values are lower-band, and five of them (16842766, 16842960, 16843156, 16843230,
        // 16843231) also occur in attrIdsSmallAZero.
        attrIdsBigZ = new int[] {
            16842766
            , 16842960
            , 16843156
            , 16843230
            , 16843231
            , 16843232
        };
        // Twenty-three values: thirteen lower-band values, then ten upper-band. 2130968589 fills
        // the gap left in attrIdsSmallS.
        attrIdsSmallAZero = new int[] {
            16842754
            , 16842766
            , 16842960
            , 16843014
            , 16843156
            , 16843230
            , 16843231
            , 16843233
            , 16843234
            , 16843235
            , 16843236
            , 16843237
            , 16843375
            , 2130968589
            , 2130968607
            , 2130968608
            , 2130968619
            , 2130968726
            , 2130968832
            , 2130968833
            , 2130968900
            , 2130968951
            , 2130969067
        };
        // Six consecutive lower-band values, 16843052 through 16843057, sit between 16842926 and
        // the upper-band values.
        attrIdsSmallBZero = new int[] {
            16842926
            , 16843052
            , 16843053
            , 16843054
            , 16843055
            , 16843056
            , 16843057
            , 2130968917
            , 2130968977
        };
        // Twelve values; 16842964 and 2130968770 also appear together in attrIdsSmallL, and
        // 16843039 also occurs in attrIdsSmallZ.
        attrIdsSmallCZero = new int[] {
            16842964
            , 16842973
            , 16843039
            , 2130968770
            , 2130968812
            , 2130968842
            , 2130968843
            , 2130968845
            , 2130968847
            , 2130968850
            , 2130968853
            , 2130968892
        };
        // Ten consecutive values, 2130968921 through 2130968930.
        attrIdsSmallDZero = new int[] {
            2130968921
            , 2130968922
            , 2130968923
            , 2130968924
            , 2130968925
            , 2130968926
            , 2130968927
            , 2130968928
            , 2130968929
            , 2130968930
        };
        // Two lower-band values followed by one upper-band value. 16843126 also appears in
        // attrIdsSmallOZero.
        attrIdsSmallEZero = new int[] {
            16843126
            , 16843465
            , 2130968901
        };
        // A single-value array, like its neighbours attrIdsSmallIZero and attrIdsSmallJZero
        // further down.
        attrIdsSmallFZero = new int[] { 2130968968 };
        attrIdsSmallGZero = new int[] {
            2130968902
            , 2130968905
        };
        // Eleven values; the run 2130968790 through 2130968794 is consecutive.
        attrIdsSmallHZero = new int[] {
            16842948
            , 16842993
            , 2130968790
            , 2130968791
            , 2130968792
            , 2130968793
            , 2130968794
            , 2130968859
            , 2130968938
            , 2130968961
            , 2130968967
        };
        attrIdsSmallIZero = new int[] { 2130968840 };
        attrIdsSmallJZero = new int[] { 2130968637 };
        // Seventeen values ending at 2130969074. 16842970 also appears in attrIdsSmallZZero, and
        // 16843039 in several other arrays.
        attrIdsSmallKZero = new int[] {
            16842970
            , 16843039
            , 16843296
            , 16843364
            , 2130968700
            , 2130968725
            , 2130968754
            , 2130968811
            , 2130968834
            , 2130968858
            , 2130968931
            , 2130968932
            , 2130968944
            , 2130968945
            , 2130968978
            , 2130968983
            , 2130969074
        };
        attrIdsSmallLZero = new int[] {
            2130968663
            , 2130968722
            , 2130968940
        };
        attrIdsSmallMZero = new int[] {
            2130968959
            , 2130968960
        };
        // Three values, 16843039, 2130968770 and 2130968888; the first two recur across several
        // other groups.
        attrIdsSmallNZero = new int[] {
            16843039
            , 2130968770
            , 2130968888
        };
        attrIdsSmallOZero = new int[] {
            16842930
            , 16843126
            , 16843131
            , 16843362
            , 2130968915
        };
        // It repeats the six values of attrIdsSmallI in the same order, but as a separate array
        // instance.
        attrIdsSmallPZero = new int[] {
            16843036
            , 16843156
            , 16843157
            , 16843158
            , 16843532
            , 16843533
        };
        // It holds the one value 16843161, also found in attrIdsSmallJ and attrIdsSmallK.
        attrIdsSmallQZero = new int[] { 16843161 };
        // Fourteen values: three lower-band values, then eleven upper-band values ending in the
        // consecutive run 2130969068 through 2130969070.
        attrIdsSmallRZero = new int[] {
            16843044
            , 16843045
            , 16843074
            , 2130968954
            , 2130968965
            , 2130968984
            , 2130968985
            , 2130968987
            , 2130969043
            , 2130969044
            , 2130969045
            , 2130969068
            , 2130969069
            , 2130969070
        };
        attrIdsSmallSZero = new int[] {
            16842754
            , 16842994
            , 16843087
        };
        // Twenty-five values counting up from 2130968988. The run is consecutive through
        // 2130969009, skips 2130969010 (found in attrIdsBigY), and then continues at 2130969011
        // through 2130969013.
        attrIdsSmallTZero = new int[] {
            2130968988
            , 2130968989
            , 2130968990
            , 2130968991
            , 2130968992
            , 2130968993
            , 2130968994
            , 2130968995
            , 2130968996
            , 2130968997
            , 2130968998
            , 2130968999
            , 2130969000
            , 2130969001
            , 2130969002
            , 2130969003
            , 2130969004
            , 2130969005
            , 2130969006
            , 2130969007
            , 2130969008
            , 2130969009
            , 2130969011
            , 2130969012
            , 2130969013
        };
        // Thirteen values, with eleven lower-band values before two upper-band values; 16842905 is
        // skipped inside the opening run.
        attrIdsSmallUZero = new int[] {
            16842901
            , 16842902
            , 16842903
            , 16842904
            , 16842906
            , 16842907
            , 16843105
            , 16843106
            , 16843107
            , 16843108
            , 16843692
            , 2130968798
            , 2130969014
        };
        // Twenty-eight values, including the consecutive run 2130968646 through 2130968654 and a
        // closing run of 2130968909 through 2130968913.
        attrIdsSmallVZero = new int[] {
            16842906
            , 16843088
            , 2130968646
            , 2130968647
            , 2130968648
            , 2130968649
            , 2130968650
            , 2130968651
            , 2130968652
            , 2130968653
            , 2130968654
            , 2130968742
            , 2130968743
            , 2130968744
            , 2130968745
            , 2130968773
            , 2130968774
            , 2130968814
            , 2130968815
            , 2130968816
            , 2130968820
            , 2130968821
            , 2130968822
            , 2130968909
            , 2130968910
            , 2130968911
            , 2130968912
            , 2130968913
        };
        // 16842804 here is the same value that opens attrIdsSmallQ, attrIdsSmallR and
        // attrIdsSmallZ.
        attrIdsSmallWZero = new int[] {
            16842804
            , 2130968771
            , 2130968772
        };
        attrIdsSmallXZero = new int[] { 2130968899 };
        // Twenty-nine values. 2130968727 through 2130968732 match a run in attrIdsSmallA, and
        // 2130969053 through 2130969060 form their own consecutive run.
        attrIdsSmallYZero = new int[] {
            16842927
            , 16843072
            , 2130968660
            , 2130968708
            , 2130968709
            , 2130968727
            , 2130968728
            , 2130968729
            , 2130968730
            , 2130968731
            , 2130968732
            , 2130968884
            , 2130968885
            , 2130968889
            , 2130968894
            , 2130968895
            , 2130968915
            , 2130968979
            , 2130968980
            , 2130968981
            , 2130969051
            , 2130969053
            , 2130969054
            , 2130969055
            , 2130969056
            , 2130969057
            , 2130969058
            , 2130969059
            , 2130969060
        };
        // Its first value, 16842752, is the smallest in the class, and its last, 2130969041, is
        // the largest here.
        attrIdsSmallZZero = new int[] {
            16842752
            , 16842970
            , 2130968903
            , 2130968904
            , 2130969041
        };
        // Three values; the upper-band pair 2130968631 and 2130968632 also opens attrIdsBigK.
        attrIdsBigAZero = new int[] {
            16842964
            , 2130968631
            , 2130968632
        };
        // The last group assigned in the static block, with three lower-band values; 16842960 also
        // appears in attrIdsSmallJ and attrIdsBigZ.
        attrIdsBigBZero = new int[] {
            16842960
            , 16842994
            , 16842995
        };
    }
}
