// Stand-in for the unserved Tencent Map SDK (com.tencent.tencentmap): only the members the app calls; the map shows nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class HeatOverlayOptions {
    List<HeatDataNode> nodes;
    int radius;
    IColorMapper colorMapper;
    HeatTileGenerator heatTileGenerator;

    public interface IColorMapper {
        int colorForValue(double value);
    }

    public interface HeatTileGenerator {
        double[] generateKernel(int radius);

        int[] generateColorMap(double opacity);
    }

    public HeatOverlayOptions nodes(List<HeatDataNode> nodes) {
        this.nodes = nodes;
        return this;
    }

    public HeatOverlayOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public HeatOverlayOptions colorMapper(IColorMapper colorMapper) {
        this.colorMapper = colorMapper;
        return this;
    }

    public HeatOverlayOptions heatTileGenerator(HeatTileGenerator generator) {
        this.heatTileGenerator = generator;
        return this;
    }
}
