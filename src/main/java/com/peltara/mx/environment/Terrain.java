/*
 * Loads a track's 2D height profile from a gzipped text file or from an AES-decrypted zip entry,
 * then builds a static Box2D ground body of edge fixtures and three triangle-strip meshes (track,
 * side wall, outer terrain) that tilt the profile into 3D. The constructor drives the whole build:
 * loadFromFile fills vertsList, copies of the profile shifted left by whole track lengths are
 * prepended so the ground reaches far enough behind the start, the points are grouped into
 * fixed-width world segments, and updateMesh runs once. Afterwards update() moves the ground body
 * forward one track length whenever the camera nears its end, and render() translates the meshes
 * by the same total, so the track repeats. dispose releases the textures and meshes.
 */
package com.peltara.mx.environment;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.World;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Terrain {
	/**
	 * Friction and restitution handed to the ground's edge fixtures.
	 */
	float restitution = 0f;
	float friction = .4f;

	/**
	 * Number of one-track-length jumps update() has made; render multiplies it by trackLength.
	 */
	int trackOffset = 0;

	private float trackWidth = 10f;
	private float trackSideWidth = 1f;
	private float terrainWidth = 25f;
	/**
	 * Tilt in degrees of the strip's cross direction: an offset w across the strip moves a vertex
	 * by w·sin(-angle) in y and w·cos(-angle) in z, so with 45 and trackWidth 10 the two track
	 * edges sit at y+3.54, z-3.54 and y-3.54, z+3.54.
	 */
	float cameraAngle = 45f;
	float trackSideAngle = 30f;
	float trackSideLength = 3f;
	/**
	 * X width of one world segment; also added to extraTrackNeeded as a margin.
	 */
	float worldSegmentWidth = 10f;
	boolean isInternal = false;
	/**
	 * U coordinates are x / textureScale, so with 3 a texture repeats every 3 world units along x.
	 */
	float textureScale = 3f;
	int verticesCount = 0;
	/**
	 * Each profile point becomes a pair of mesh vertices across the strip, so one point takes
	 * vertsPerLoop · meshAttributesSize = 16 floats.
	 */
	int vertsPerLoop = 2;

	String trackFileName;

	Texture onTrackTexture;
	Texture offTrackTexture;
	Texture terrainTexture;

	private float trackLength;
	Vector2 trackStart;
	public float trackBeginX;
	public float trackEndX;
	/**
	 * Width of the camera's view at its far plane plus one worldSegmentWidth, computed in the
	 * constructor.
	 */
	float extraTrackNeeded;
	Body ground;
	/**
	 * X of the leftmost point once the shifted copies are prepended; segment boundaries are
	 * measured from it.
	 */
	float firstVertX;

	int worldSegmentsCount;
	/**
	 * Per world segment, the first and last index into vertices, filled in the constructor.
	 */
	int[] worldSegmentLeftVerts;
	int[] worldSegmentRightVerts;
	/**
	 * Half of extraTrackNeeded in segments, rounded up: 95 units with width 10 gives ceil(4.75) =
	 * 5.
	 */
	int worldSegmentsToDraw;

	Vector2[] vertices;
	/**
	 * Holds the points only while loading; the constructor moves them into vertices and sets this
	 * to null.
	 */
	ArrayList<Vector2> vertsList;
	int meshAttributesSize;
	/**
	 * Interleaved per vertex as position xyz, normal xyz, uv, matching the attribute order given
	 * to each Mesh.
	 */
	float[] trackVerts;
	float[] sideVerts;
	float[] terrainVerts;

	Mesh trackMesh;
	Mesh sideMesh;
	Mesh terrainMesh;
	/**
	 * Reused by render; setToTranslation overwrites it fully each frame, so nothing carries over.
	 */
	Matrix4 worldTransform = new Matrix4();

	/**
	 * A "(INTERNAL)" marker selects the bundled track folder and is stripped before loading.
	 * Textures load even if the track fails; then ground and the meshes stay null, so isLoaded()
	 * must be checked before update or render.
	 */
	public Terrain(String _trackFileName, World world, PerspectiveCamera camera) {
		if (_trackFileName.startsWith("(INTERNAL)")) {
			isInternal = true;
			trackFileName = _trackFileName.replace("(INTERNAL)", "");
		} else {
			trackFileName = _trackFileName;
		}

		/*
		 * Load Textures
		 */
		onTrackTexture = new Texture(Gdx.files.internal("content/terrainTextures/dirt.png"));
		// Repeat wrapping is needed because the uv values are x / textureScale, far outside 0..1.
		onTrackTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

		offTrackTexture = new Texture(Gdx.files.internal("content/terrainTextures/sparseGrass.png"));
		offTrackTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

		terrainTexture = new Texture(Gdx.files.internal("content/terrainTextures/grass.png"));
		terrainTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		/*
		 * Build physics to match the terrain
		 */
		EdgeShape shape = new EdgeShape();

		// Returns true only with at least one parsed point; every step below runs only then.
		if (loadFromFile()) {
			// The x span from first to last point; it is the period by which copies are shifted
			// and the ground jumps.
			trackLength = vertsList.get(vertsList.size() - 1).x - vertsList.get(0).x;
			trackStart = new Vector2(vertsList.get(0));
			trackBeginX = vertsList.get(0).x;
			trackEndX = vertsList.get(vertsList.size() - 1).x;
			// Example: fieldOfView 67, far 100, an 800x480 screen: tan(33.5°)=0.662, ·100·2 =
			// 132.4, ·1.667 = 220.6, +10 = 230.6.
			extraTrackNeeded = (float) (Math.tan(Math.toRadians(camera.fieldOfView / 2)) * camera.far * 2
					* ((float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight()) + worldSegmentWidth);

			BodyDef bd = new BodyDef();
			ground = world.createBody(bd);

			// 1-based index of the next segment boundary, used by the grouping loop further down.
			int k = 1;

			int segmentSize = 25;

			// One edge fixture per consecutive pair of points, all on the single ground body,
			// which a default BodyDef makes static at the origin.
			for (int i = 1; i < vertsList.size(); i++) {
				for (int j = 1; j <= segmentSize; j++) {
					shape.set(new Vector2(vertsList.get(i - 1).x, vertsList.get(i - 1).y),
							new Vector2(vertsList.get(i).x, vertsList.get(i).y));
				}

				FixtureDef fd = new FixtureDef();
				fd.shape = shape;
				fd.friction = friction;
				fd.restitution = restitution;
				// Category bit 8 with mask 31; Box2D only lets two fixtures collide when each
				// one's mask includes the other's category.
				fd.filter.categoryBits = 8;
				fd.filter.maskBits = 31;
				ground.createFixture(fd);
			}

			// Points are inserted at index 0 while walking right to left, so this list ends up in
			// increasing x.
			List<Vector2> tmpExtraVerts = new ArrayList<Vector2>();
			int i = vertsList.size() - 1;
			int extraTracks = 1;
			// Walks the profile backwards, copy n shifted left by n · trackLength, adding an edge
			// per step until the copied point is at or left of trackBeginX − extraTrackNeeded.
			// With trackBeginX 0, trackLength 500 and extraTrackNeeded 230.6 it stops inside the
			// first copy, at the first point at or below x −230.6.
			while (vertsList.get(i).x - trackLength * extraTracks > trackBeginX - extraTrackNeeded) {
				// Index size-1 of the first copy is not added: shifted by one trackLength it lands
				// on index 0 of the original. Index 0 of a copy is never reached, so index size-1 of
				// the next copy stands for it.
				if (i < vertsList.size() - 1 || extraTracks > 1) {
					tmpExtraVerts
							.add(0, new Vector2(vertsList.get(i).x - trackLength * extraTracks, vertsList.get(i).y));

				}

				shape.set(
						new Vector2(vertsList.get(i - 1).x - trackLength * extraTracks, vertsList.get(i - 1).y),
						new Vector2(vertsList.get(i).x - trackLength * extraTracks, vertsList.get(i).y));
				
				FixtureDef fd = new FixtureDef();
				fd.shape = shape;
				fd.friction = friction;
				fd.restitution = restitution;
				fd.filter.categoryBits = 8;
				fd.filter.maskBits = 31;
				ground.createFixture(fd);


				// Wrapping to the next copy before index 0 is used keeps get(i - 1) in range.
				i--;
				if (i <= 0) {
					extraTracks++;
					i = vertsList.size() - 1;
				}
			}

			// Add the last required vertex
			tmpExtraVerts.add(0, new Vector2(vertsList.get(i).x - trackLength * extraTracks, vertsList.get(i).y));

			// Edge from that last point to its left neighbour, so the physics ground runs one edge
			// past the leftmost mesh point.
			shape.set(new Vector2(vertsList.get(i - 1).x - trackLength * extraTracks, vertsList.get(i - 1).y),
					new Vector2(vertsList.get(i).x - trackLength * extraTracks, vertsList.get(i).y));

			FixtureDef fd = new FixtureDef();
			fd.shape = shape;
			fd.friction = friction;
			fd.filter.categoryBits = 8;
			fd.filter.maskBits = 31;
			ground.createFixture(fd);

			// vertsList now runs in increasing x from the leftmost copied point up to trackEndX.
			vertsList.addAll(0, tmpExtraVerts);
			firstVertX = vertsList.get(0).x;
			// Example: a span of 730.6 with width 10 gives ceil(73.06) = 74 segments.
			worldSegmentsCount = (int) Math
					.ceil((vertsList.get(vertsList.size() - 1).x - firstVertX) / worldSegmentWidth);
			worldSegmentLeftVerts = new int[worldSegmentsCount];
			worldSegmentRightVerts = new int[worldSegmentsCount];
			worldSegmentLeftVerts[0] = 0;
			worldSegmentsToDraw = (int) Math.ceil(extraTrackNeeded / worldSegmentWidth / 2);
			worldSegmentRightVerts[worldSegmentsCount - 1] = vertsList.size() - 1;

			// When a point passes firstVertX + k · width, the previous point closes segment k−1
			// and this one opens segment k. With firstVertX −240 and points at −240, −235, −229,
			// the third one sets right[0] = 1 and left[1] = 2. Each point can advance at most one
			// boundary.
			for (i = 0; i < vertsList.size(); i++) {
				if (vertsList.get(i).x > firstVertX + k * worldSegmentWidth) {
					worldSegmentRightVerts[k - 1] = i - 1;
					if (k < worldSegmentsCount) {
						worldSegmentLeftVerts[k] = i;
					}
					k++;
				}
			}

			/*
			 * Build the Terrain Mesh
			 */
			vertices = vertsList.toArray(new Vector2[0]);
			// From here vertices is the only copy of the points.
			vertsList = null;
			// Number of points defining the super wide complex shape
			verticesCount = vertices.length;

			// How many floats to represent each vertex
			meshAttributesSize = 8;

			trackVerts = new float[verticesCount * 2 * meshAttributesSize];
			sideVerts = new float[verticesCount * 2 * meshAttributesSize];
			terrainVerts = new float[verticesCount * 2 * meshAttributesSize];

			// Attribute order Position(3), Normal(3), TexCoord(2) matches the float offsets 0–2,
			// 3–5 and 6–7 that updateMesh writes.
			trackMesh = new Mesh(false, verticesCount * 3 * 2, 0, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
					new VertexAttribute(Usage.Normal, 3, ShaderProgram.NORMAL_ATTRIBUTE), new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));

			sideMesh = new Mesh(false, verticesCount * 3 * 2, 0, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
					new VertexAttribute(Usage.Normal, 3, ShaderProgram.NORMAL_ATTRIBUTE), new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));

			terrainMesh = new Mesh(false, verticesCount * 3 * 2, 0, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
					new VertexAttribute(Usage.Normal, 3, ShaderProgram.NORMAL_ATTRIBUTE), new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));

			// Must run after ground exists, since updateMesh reads its position; at this point the
			// body is still at the origin.
			updateMesh();
		}
		// Box2D copies the shape into each fixture, so the shared shape can be released once all
		// fixtures exist.
		shape.dispose();
	}

	/**
	 * Meshes exist only after a successful load, hence the null check. The ground body is left in
	 * the World.
	 */
	public void dispose() {
		onTrackTexture.dispose();
		offTrackTexture.dispose();
		terrainTexture.dispose();
		if (trackMesh != null) {
			trackMesh.dispose();
			sideMesh.dispose();
			terrainMesh.dispose();
		}
	}

	/**
	 * True only after the constructor loaded the points.
	 */
	public boolean isLoaded() {
		return vertices != null && vertices.length > 0;
	}

	/**
	 * For each point i, writes two vertices per mesh at float offset 16·i. The track pair lies
	 * ±trackWidth/2 across the tilted plane; the side wall starts at the track's second edge and
	 * runs trackSideLength at cameraAngle + trackSideAngle; the terrain starts at the wall's outer
	 * edge and runs terrainWidth at cameraAngle. The first and last points get no normal and keep
	 * the zeros of the fresh arrays.
	 */
	private void updateMesh() {
		Vector3 Vert1Position, Vert2Position, normal;
		int off;
		for (int i = 0; i < verticesCount; i++) {
			/*
			 * Build Track
			 */
			off = 0;
			Vert1Position = new Vector3(ground.getPosition().x + vertices[i].x,
					ground.getPosition().y + vertices[i].y + -(trackWidth / 2)
							* (float) Math.sin(Math.toRadians(-cameraAngle)),
					-(trackWidth / 2) * (float) Math.cos(Math.toRadians(-cameraAngle)));
			Vert2Position = new Vector3(ground.getPosition().x + vertices[i].x,
					ground.getPosition().y + vertices[i].y + (trackWidth / 2)
							* (float) Math.sin(Math.toRadians(-cameraAngle)),
					(trackWidth / 2) * (float) Math.cos(Math.toRadians(-cameraAngle)));

			// Base index is meshAttributesSize · vertsPerLoop · i = 16·i; off then counts 0–7 for
			// the first vertex of the pair and 8–15 for the second.
			trackVerts[(meshAttributesSize * vertsPerLoop * i + off++)] = Vert1Position.x;
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = Vert1Position.y;
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = Vert1Position.z;
			// Normal for vertex Left, filled in below
			off += 3;
			// uV wrt Left Vertex
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = Vert1Position.x / textureScale;
			// V runs across the strip: ±5 / 3 = ±1.67 with the defaults.
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = -trackWidth / 2 / textureScale;
			// Position for Vertex Right
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = Vert2Position.x;
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = Vert2Position.y;
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = Vert2Position.z;
			// Normal for vertex Right, filled in below
			off += 3;
			// uV wrt Right Vertex
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + (off++)] = Vert2Position.x / textureScale;
			trackVerts[(meshAttributesSize * vertsPerLoop * i) + off++] = (trackWidth / 2) / textureScale;

			/*
			 * Track Normal
			 */
			if (i != 0 && i != verticesCount - 1) {
				// calcNormals changes its arguments, so fresh vectors are built rather than
				// passing vertices or the positions above.
				normal = calcNormals(new Vector3(vertices[i].x, vertices[i].y, -(trackWidth / 2)),
						new Vector3(vertices[i - 1].x, vertices[i - 1].y, (trackWidth / 2)),
						new Vector3(vertices[i + 1].x, vertices[i + 1].y, -(trackWidth / 2)));

				// Both vertices of the loop get the same normal
				for (int j = 0; j < vertsPerLoop; j++) {
					// meshAttributesSize · (2i + j) is the start of vertex j of pair i; +3..+5 is
					// its normal slot.
					trackVerts[meshAttributesSize * (vertsPerLoop * i + j) + 3] = normal.x;
					trackVerts[meshAttributesSize * (vertsPerLoop * i + j) + 4] = normal.y;
					trackVerts[meshAttributesSize * (vertsPerLoop * i + j) + 5] = normal.z;
				}
			}

			/*
			 * Build Side wall
			 */
			Vert1Position.set(Vert2Position);

			// Direction −(45 + 30) = −75° with the defaults: a length of 3 moves y by 3·sin(−75°)
			// = −2.90 and z by 3·cos(−75°) = +0.78.
			Vector3 Vert2Position1 = new Vector3(ground.getPosition().x + Vert1Position.x,
					ground.getPosition().y + Vert1Position.y + trackSideLength
							* (float) Math.sin(Math.toRadians(-cameraAngle - trackSideAngle)),
					Vert1Position.z + trackSideLength
							* (float) Math.cos(Math.toRadians(-cameraAngle - trackSideAngle)));
			off = 0;
			// With vertsPerLoop 2 this base, 16·i, is the same as the track's.
			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position.x;
			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position.y;
			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position.z;
			// Normal, filled in below
			off += 3;
			// uv wrt to previous
			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position.x / textureScale;
			sideVerts[meshAttributesSize * 2 * i + off++] = (trackWidth / 2) / textureScale;
			// Position of the other vertex
			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position1.x;
			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position1.y;
			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position1.z;

			off += 3;

			sideVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position1.x / textureScale;
			sideVerts[meshAttributesSize * 2 * i + off++] = (trackWidth / 2)
					+ (float) Math.sqrt(Math.pow(trackSideLength, 2) + Math.pow(trackSideWidth, 2)) / textureScale;
			/*
			 * calc wall normal
			 */
			if (i != 0 && i != verticesCount - 1) {
				normal = calcNormals(new Vector3(vertices[i].x, vertices[i].y, (trackWidth / 2)),
						new Vector3(vertices[i - 1].x, vertices[i - 1].y - 2, trackWidth + trackSideWidth),
						new Vector3(vertices[i + 1].x, vertices[i + 1].y, (trackWidth / 2)));

				for (int j = 0; j < vertsPerLoop; j++) {
					sideVerts[meshAttributesSize * (vertsPerLoop * i + j) + 3] = normal.x;
					sideVerts[meshAttributesSize * (vertsPerLoop * i + j) + 4] = normal.y;
					sideVerts[meshAttributesSize * (vertsPerLoop * i + j) + 5] = normal.z;
				}
			}

			/*
			 * terrain
			 */
			off = 0;
			Vector3 Vert1Position2 = new Vector3(Vert2Position1);
			// From the wall's outer edge, terrainWidth 25 at −45° moves y by −17.68 and z by
			// +17.68.
			Vector3 Vert2Position2 = new Vector3(ground.getPosition().x + Vert1Position2.x,
					ground.getPosition().y + Vert1Position2.y
							+ terrainWidth * (float) Math.sin(Math.toRadians(-cameraAngle)),
					Vert1Position2.z + terrainWidth * (float) Math.cos(Math.toRadians(-cameraAngle)));
			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position2.x;
			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position2.y;
			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position2.z;

			// Normal, filled in below
			off += 3;

			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert1Position2.x / textureScale;
			terrainVerts[meshAttributesSize * 2 * i + off++] = (trackWidth / 2) + trackSideLength / textureScale;

			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position2.x;
			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position2.y;
			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position2.z;

			off += 3;

			terrainVerts[meshAttributesSize * 2 * i + (off++)] = Vert2Position2.x / textureScale;
			terrainVerts[meshAttributesSize * 2 * i + off++] = (trackWidth / 2) + trackSideLength + terrainWidth
					/ textureScale;

			/*
			 * Terrain Normal
			 */
			if (i != 0 && i != verticesCount - 1) {
				normal = calcNormals(new Vector3(vertices[i].x, vertices[i].y, -(trackWidth / 2)),
						new Vector3(vertices[i - 1].x, vertices[i - 1].y, (trackWidth / 2)),
						new Vector3(vertices[i + 1].x, vertices[i + 1].y, -(trackWidth / 2)));

				for (int j = 0; j < vertsPerLoop; j++) {
					terrainVerts[meshAttributesSize * (vertsPerLoop * i + j) + 3] = normal.x;
					terrainVerts[meshAttributesSize * (vertsPerLoop * i + j) + 4] = normal.y;
					terrainVerts[meshAttributesSize * (vertsPerLoop * i + j) + 5] = normal.z;
				}
			}
		}

		// Uploads all three arrays; the meshes stay where the ground first was, and render's
		// translation follows later jumps.
		trackMesh.setVertices(trackVerts);
		sideMesh.setVertices(sideVerts);
		terrainMesh.setVertices(terrainVerts);
	}

	/**
	 * Cross product of (v2 − v1) and (v3 − v1), scaled to unit length. libGDX sub and crs change
	 * the vector they are called on, so v2 and v3 are altered and the returned vector is the v2
	 * object itself.
	 */
	private Vector3 calcNormals(Vector3 vert1Position, Vector3 vert2Position, Vector3 vert3Position) {
		Vector3 edge1 = vert2Position.sub(vert1Position);
		Vector3 edge2 = vert3Position.sub(vert1Position);

		Vector3 normal = edge1.crs(edge2);
		normalize(normal);
		return normal;
	}

	/**
	 * A zero-length vector is left as zero rather than divided by zero into NaN.
	 */
	void normalize(Vector3 v) {
		float len = (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
		if (len == 0f)
			len = 1f;
		v.x /= len;
		v.y /= len;
		v.z /= len;
	}

	@SuppressWarnings("resource")
	boolean loadFromFile() {
		BufferedReader reader = null;
		InputStream trackFile;
		boolean encrypted = false;

		if (isInternal) {
			trackFile = Gdx.files.internal("content/tracks/" + trackFileName).read();
		} else {
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				trackFile = Gdx.files.external("2DMX/tracks/" + trackFileName).read();
			} else {
				trackFile = Gdx.files.absolute("tracks/" + trackFileName).read();
			}
		}
		try {
			// GZIPInputStream reads the gzip header in its constructor, so a non-gzip file throws
			// here.
			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(trackFile)));
		} catch (IOException e1) {
			// Not gzipped, so treat the file as an encrypted zip
			encrypted = true;
			// The encrypted branch reopens the file from the start, so this stream is no longer
			// needed.
			StreamUtils.closeQuietly(trackFile);
		}

		if (!encrypted) {
			vertsList = new ArrayList<Vector2>();
			try {
				String line = null;
				do {
					line = reader.readLine();
				} while (line != null && !line.contains("TRACK"));

				while ((line = reader.readLine()) != null && !line.contains("ENDTRACK")) {
					String[] vert = line.split(",");
					// Only the first two comma-separated fields are used; a line without a comma
					// throws ArrayIndexOutOfBoundsException and ends reading.
					vertsList.add(new Vector2(Float.parseFloat(vert[0]), Float.parseFloat(vert[1])));
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(reader);
			}

			// Only the point count decides success; a file with no "TRACK" line yields an empty
			// list and false.
			if (vertsList != null && vertsList.size() > 0) {
				return true;
			}
		} else {
			try {
				String trackKey = "SALT_PLACEHOLDER";
				Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
				// The key is the SHA-1 digest of the key string's UTF-8 bytes; decryption only
				// works with the same key and counter block that encrypted the file.
				byte[] key = trackKey.getBytes("UTF-8");
				MessageDigest sha = MessageDigest.getInstance("SHA-1");
				key = sha.digest(key);
				byte[] trimmedKey = new byte[16];
				// SHA-1 gives 20 bytes; the first 16 form a 128-bit AES key.
				System.arraycopy(key, 0, trimmedKey, 0, 16);
				SecretKeySpec secretKeySpec = new SecretKeySpec(trimmedKey, "AES");

				// The same fixed counter block is used for every track file.
				byte iv[] = new byte[16];
				iv[1] = 0x01;
				iv[2] = 0x02;
				iv[3] = 0x03;
				iv[4] = 0x04;
				iv[5] = 0x05;
				iv[6] = 0x06;
				iv[7] = 0x07;
				iv[8] = 0x08;
				iv[9] = 0x09;
				iv[10] = 0x0a;
				iv[11] = 0x0b;
				iv[12] = 0x0c;
				iv[13] = 0x0d;
				iv[14] = 0x0e;
				iv[15] = 0x0f;
				IvParameterSpec ivs = new IvParameterSpec(iv);
				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivs);

				CipherInputStream encryptedTrackFile;

				if (isInternal) {
					encryptedTrackFile = new CipherInputStream(Gdx.files.internal("content/tracks/" + trackFileName)
							.read(), cipher);
				} else {
					if (Gdx.app.getType() == Application.ApplicationType.Android) {
						encryptedTrackFile = new CipherInputStream(Gdx.files.external("2DMX/tracks/" + trackFileName)
								.read(), cipher);
					} else {
						encryptedTrackFile = new CipherInputStream(Gdx.files.absolute("tracks/" + trackFileName)
								.read(), cipher);
					}
				}

				// The zip is read from the decrypted stream; only an entry named "track.def" is
				// parsed and others are skipped. If several have that name, the last one's points
				// win, since vertsList is replaced each time.
				ZipInputStream zin = new ZipInputStream(encryptedTrackFile);
				ZipEntry ze = null;

				while ((ze = zin.getNextEntry()) != null) {
					if (ze.getName().equals("track.def")) {
						// Not closed on its own, since closing it would close zin; zin.close()
						// below closes the chain.
						BufferedReader entryReader = new BufferedReader(new InputStreamReader(zin));

						vertsList = new ArrayList<Vector2>();
						try {
							String line = null;
							do {
								line = entryReader.readLine();
							} while (line != null && !line.contains("TRACK"));

							while ((line = entryReader.readLine()) != null && !line.contains("ENDTRACK")) {
								String[] vert = line.split(",");
								vertsList.add(new Vector2(Float.parseFloat(vert[0]), Float.parseFloat(vert[1])));
							}
						} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Closes the zip, cipher and file streams together.
				zin.close();

				if (vertsList != null && vertsList.size() > 0) {
					return true;
				}

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}

		}

		// Any failure lands here; the constructor then builds neither the body nor the meshes.
		return false;
	}

	/**
	 * Two units right of the first unshifted point; trackStart is captured before the copies are
	 * prepended.
	 */
	public Vector2 getStartPosition() {
		return new Vector2(trackStart).add(2, 0);
	}

	public float getTrackLength() {
		return trackLength;
	}

	/**
	 * Uniforms are set on the current program, so the shader must already be active. Each strip
	 * binds its own texture before drawing.
	 */
	public void render(PerspectiveCamera camera, ShaderProgram shader) {
		// trackOffset counts those jumps. Translating by trackLength per jump keeps the mesh,
		// built once at the ground's first position, drawn over the shifted physics body.
		// The shader takes the camera's matrix and this translation, as GL10's matrices held them.
		shader.setUniformMatrix("u_projTrans", camera.combined);
		shader.setUniformMatrix("u_worldTrans", worldTransform.setToTranslation(trackLength * trackOffset, 0, 0));
		onTrackTexture.bind();
		// Vertices come in pairs across the strip, so as a triangle strip each two pairs form a
		// quad between neighbouring points.
		trackMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		offTrackTexture.bind();
		sideMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		terrainTexture.bind();
		terrainMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
	}

	/**
	 * The left side equals camera.x − extraTrackNeeded/2 and the right groundX + trackEndX −
	 * extraTrackNeeded. With trackEndX 500 and extraTrackNeeded 230.6 the jump happens at camera.x
	 * 384.7; the ground then sits at 500 and its copies reach back to 500 − 230.6 = 269.4, which
	 * equals 384.7 − 115.3. At most one jump happens per call.
	 */
	public void update(PerspectiveCamera camera) {
		if (camera.position.x - (extraTrackNeeded / 2) >= ((ground.getPosition().x + trackBeginX + trackLength)
				- extraTrackNeeded)) {
			// Moves the static body and all its fixtures, the prepended copies included, by one
			// period, keeping angle 0.
			ground.setTransform(ground.getPosition().add(new Vector2(trackLength, 0)), 0);
			trackOffset++;
		}
	}

}
