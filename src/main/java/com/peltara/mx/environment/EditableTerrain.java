package com.peltara.mx.environment;

import com.peltara.mx.Game;
import com.peltara.mx.helper.Geometry;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Track line made of vertices kept sorted by x and drawn as one line strip. Selection is one
 * vertex (selectedVert1) or a segment (both indices), with -1 meaning none.
 */
public class EditableTerrain {

	List<Vector2> vertices;
	int selectedVert1 = -1;
	int selectedVert2 = -1;
	public float vertSelectRadius = 25;
	public float trackSelectDistance = 10;
	public int lastAddedVert = -1;
	/**
	 * Only updateMesh refreshes this, so it can lag behind vertices between an edit and the next
	 * mesh rebuild.
	 */
	public int verticesCount = 0;
	public float trackLength;
	public float trackBeginX;
	public float trackEndX;
	Mesh trackMesh;
	TextureAtlas atlas;

	Texture uiTexture;
	Sprite editableVert, selectedVert, vertSprite;

	// GL20 has no fixed-function line drawing: this shader draws the strip in its vertex colours.
	ShaderProgram lineShader = new ShaderProgram(
			"attribute vec4 a_position; attribute vec4 a_color; uniform mat4 u_projTrans; varying vec4 v_color;"
					+ " void main() { v_color = a_color; gl_Position = u_projTrans * a_position; }",
			"#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec4 v_color; void main() { gl_FragColor = v_color; }");
	Matrix4 lineProjection = new Matrix4();

	public void dispose() {
		lineShader.dispose();
		trackMesh.dispose();
		uiTexture.dispose();
	}

	public float getTrackLength() {
		return trackLength;
	}

	/**
	 * CreateNew or CreateFromFile must run first, or vertices is null.
	 */
	public boolean isLoaded() {
		return vertices.size() > 0;
	}

	/**
	 * Needs at least one vertex. The first and last vertex give the track bounds because the list
	 * is sorted by x.
	 */
	private void updateMesh() {
		verticesCount = vertices.size();
		trackLength = vertices.get(verticesCount - 1).x - vertices.get(0).x;
		trackBeginX = vertices.get(0).x;
		trackEndX = vertices.get(verticesCount - 1).x;

		float[] verts = new float[verticesCount * 6];

		for (int i = 0; i < verticesCount; i++) {

			verts[i * 6] = vertices.get(i).x; // x
			verts[i * 6 + 1] = vertices.get(i).y; // y

			verts[i * 6 + 2] = 0; // color
			verts[i * 6 + 3] = 0; // color

			verts[i * 6 + 4] = 1; // color
			verts[i * 6 + 5] = 1; // color
		}

		trackMesh.setVertices(verts);
	}

	public EditableTerrain() {
		// Holds up to 10000 vertices and no indices. Each vertex is 2 position floats plus 4 color
		// floats, matching the 6-float stride in updateMesh.
		trackMesh = new Mesh(false, 10000, 0, // mesh with up to 10000
												// vertices
				new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE), // position
														// vertex
														// attribute
				new VertexAttribute(VertexAttributes.Usage.ColorUnpacked, 4, ShaderProgram.COLOR_ATTRIBUTE)); // color
														// vertex
														// attribute

		uiTexture = new Texture(Gdx.files.getFileHandle("content/ui/editableTerrainUI.png", Files.FileType.Internal));
		editableVert = new Sprite(uiTexture, 0, 0, 64, 64);
		selectedVert = new Sprite(uiTexture, 64, 0, 64, 64);
		vertSprite = new Sprite(uiTexture, 30, 30, 4, 4);
	}

	/**
	 * A new track is a flat line at y 0 from x 0 to the given length.
	 */
	public void CreateNew(float _trackLength) {
		vertices = new ArrayList<Vector2>();

		vertices.add(new Vector2(0, 0));
		vertices.add(new Vector2(_trackLength, 0));
		updateMesh();
	}

	/**
	 * Skips to the first line containing TRACK, then reads "x,y" lines until ENDTRACK or end of
	 * input. A bad number stops reading and keeps the vertices parsed so far. The mesh is rebuilt
	 * only if something was read.
	 */
	public void CreateFromFile(BufferedReader reader) {
		vertices = new ArrayList<Vector2>();

		try {
			String line;

			do {
				line = reader.readLine();
			} while (line != null && !line.contains("TRACK"));

			while ((line = reader.readLine()) != null && !line.contains("ENDTRACK")) {
				String[] vert = line.split(",");
				vertices.add(new Vector2(Float.parseFloat(vert[0]), Float.parseFloat(vert[1])));
			}

		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (isLoaded())
			updateMesh();
	}

	/**
	 * Writes one zip entry, track.def, in the layout CreateFromFile reads: TRACK, "x,y" lines,
	 * ENDTRACK, then MEASUREMENTS. Any existing file of that name is overwritten.
	 */
	public void Save(String _trackName) {
		try {
			if (Gdx.files.isExternalStorageAvailable()) {
				// INITIALIZE ENCRYPTION CIPHER
				String trackKey = "SALT_PLACEHOLDER";
				Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

				// CREATE KEY BYTE ARRAY
				byte[] key = trackKey.getBytes("UTF-8");
				MessageDigest sha = MessageDigest.getInstance("SHA-1");
				// A SHA-1 digest is 20 bytes; its first 16 form the 128-bit AES key.
				key = sha.digest(key);
				byte[] trimmedKey = new byte[16]; // 16 for 128bit key
				System.arraycopy(key, 0, trimmedKey, 0, 16); // 16 for 128bit
																// key
				SecretKeySpec secretKeySpec = new SecretKeySpec(trimmedKey, "AES");

				// INITIALIZE IV
				byte[] iv = new byte[16];
				iv[0] = (byte) 0x00;
				iv[1] = (byte) 0x01;
				iv[2] = (byte) 0x02;
				iv[3] = (byte) 0x03;
				iv[4] = (byte) 0x04;
				iv[5] = (byte) 0x05;
				iv[6] = (byte) 0x06;
				iv[7] = (byte) 0x07;
				iv[8] = (byte) 0x08;
				iv[9] = (byte) 0x09;
				iv[10] = (byte) 0x0A;
				iv[11] = (byte) 0x0B;
				iv[12] = (byte) 0x0C;
				iv[13] = (byte) 0x0D;
				iv[14] = (byte) 0x0E;
				iv[15] = (byte) 0x0F;
				IvParameterSpec ivs = new IvParameterSpec(iv);

				// BEGIN ENCRYPTION
				cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivs);

				// SET TRACK BUNDLE
				OutputStream trackFileOutputStream;
				if (Gdx.app.getType() != Application.ApplicationType.Android) {
					Gdx.files.absolute("tracks/").mkdirs();
					trackFileOutputStream = new CipherOutputStream(Gdx.files.absolute("tracks/" + _trackName + ".mxt").write(false), cipher);
				} else {
					Gdx.files.external("/2DMX/tracks/").mkdirs();
					trackFileOutputStream = new CipherOutputStream(Gdx.files.external("/2DMX/tracks/" + _trackName + ".mxt").write(false), cipher);
				}

				// The zip wraps the cipher stream, so data is compressed first and then encrypted.
				// Reading must decrypt before unzipping.
				ZipOutputStream zos = new ZipOutputStream(trackFileOutputStream);
				ZipEntry e = new ZipEntry("track.def");
				zos.putNextEntry(e);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zos));

				writer.write("TRACK");
				writer.newLine();

				for (Vector2 vert : vertices) {
					writer.write(vert.x + "," + vert.y);
					writer.newLine();
				}

				writer.write("ENDTRACK");
				writer.newLine();

				writer.write("MEASUREMENTS");
				writer.newLine();

				// Flush before closeEntry so the buffered text lands inside the entry.
				writer.flush();

				// CLOSE ZIP FILE
				zos.closeEntry();
				zos.close();
				trackFileOutputStream.close();
			} else {
				Game.toaster.toast("SD Card is not available. Cannot save track.");
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Only I/O failures reach the user; crypto setup failures are only printed.
			Game.toaster.toast("Error saving track. Please try again.");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
	}

	public void Update() {

	}

	public Vector2 getVert(int index) {
		return vertices.get(index);
	}

	/**
	 * Returns the nearest vertex within the select radius scaled by the camera, or -1. The scan
	 * stops at the first vertex past the radius on the right, which relies on the x order.
	 */
	public int getVertAtPosition(Vector2 position, float cameraScale) {
		int index = -1;
		float closestDistance = 50000;
		float currentDistance;

		for (int i = 0; i < verticesCount && vertices.get(i).x < position.x + (vertSelectRadius * cameraScale); i++) {
			currentDistance = Math.abs(position.dst(vertices.get(i)));

			if (currentDistance < vertSelectRadius * cameraScale && currentDistance < closestDistance) {
				index = i;
				closestDistance = currentDistance;
			}
		}

		return index;
	}

	public void selectSingleVert(int vertIndex) {
		selectedVert1 = vertIndex;
	}

	public void toggleSingleVertSelect(int vertIndex) {
		if (selectedVert1 == vertIndex)
			selectedVert1 = -1;
		else
			selectedVert1 = vertIndex;

	}

	/**
	 * Grows the segment outward. An index inside the current segment is ignored, and so is -1.
	 * E.g. with 3..7 selected, picking 9 gives 3..9 and picking 1 gives 1..7.
	 */
	public void selectSegmentVert(int vertIndex) {
		int minVert, maxVert;

		// BE SURE THIS SELECTED VERT INDEX IS A VALID VERT INDEX
		if (vertIndex > -1) {
			// GET THE BIGGEST AND SMALLEST CURRENTLY SELECTED VERT INDEXES
			// WITH ONE VERT SELECTED, THAT VERT IS BOTH
			minVert = selectedVert2 > -1 ? Math.min(selectedVert1, selectedVert2) : selectedVert1;
			maxVert = Math.max(selectedVert1, selectedVert2);

			// ENSURE THE NEWLY SELECTED VERT INDEX IS NOT INSIDE AN EXISTING
			// SEGMENT
			if (vertIndex < minVert || vertIndex > maxVert) {

				// IF BOTH SELECTED VERT INDEXES ARE EXISTING
				if (selectedVert1 > -1 && selectedVert2 > -1) {
					// DETERMINE IF THE NEWLY SELECTED VERT INDEX CREATES A
					// SMALLER SELECTED VERT 1 OR A BIGGER SELECTED VERT 2
					if (vertIndex < minVert) {
						selectedVert2 = maxVert;
						selectedVert1 = vertIndex;
					} else {
						selectedVert1 = minVert;
						selectedVert2 = vertIndex;
					}

				} else {
					// SET SELECTED TO THE CORRECT VERTEX
					if (selectedVert1 != -1)
						selectedVert2 = vertIndex;
					else
						selectedVert1 = vertIndex;

					// FIX FOR WHEN SELECTED VERT1 ISN'T SET BUT SELECTED VERT2
					// IS AFTER THE ASSIGNMENT
					if (selectedVert1 == -1 && selectedVert2 > -1) {
						selectedVert1 = selectedVert2;
						selectedVert2 = -1;
					}
				}
			}

		}
	}

	public void clearSelection() {
		selectedVert1 = -1;
		selectedVert2 = -1;
	}

	/**
	 * With a full segment, picking an end deselects it, an inner vertex pulls the nearer end to
	 * it, and an outside vertex extends the segment. E.g. in 2..8, picking 4 gives 4..8 and 6
	 * gives 2..6. A tie moves selectedVert1.
	 */
	public void toggleSegmentVertSelect(int vertIndex) {

		// CHECK IF THE VERTEX INDEX IS VALID
		if (vertIndex > -1) {
			// IF BOTH SELECTED VERT INDEXES ARE EXISTING...
			if (selectedVert1 > -1 && selectedVert2 > -1) {
				// GET THE SMALLEST AND BIGGEST CURRENTLY SELECTED VERT INDEXES
				int minVert = Math.min(selectedVert1, selectedVert2);
				int maxVert = Math.max(selectedVert1, selectedVert2);

				// CHECK IF THE VERT INDEX IS INSIDE THE CURRENT SEGMENT BOUNDS
				if (vertIndex >= minVert && vertIndex <= maxVert) {
					// IF INSIDE, DESELECT A MATCHING END OR MOVE THE CLOSER
					// SELECTED VERT TO THE INDEX ARG PASSED IN
					if (selectedVert1 == vertIndex) {
						selectedVert1 = -1;
					} else if (selectedVert2 == vertIndex) {
						selectedVert2 = -1;
					} else if (Math.abs(vertIndex - selectedVert1) > Math.abs(vertIndex - selectedVert2)) {
						selectedVert2 = vertIndex;
					} else {
						selectedVert1 = vertIndex;
					}
				} else if (vertIndex < minVert) {
					selectedVert2 = maxVert;
					selectedVert1 = vertIndex;
				} else {
					selectedVert1 = minVert;
					selectedVert2 = vertIndex;
				}

			} else if (selectedVert1 != -1) {

				if (selectedVert1 == vertIndex) {
					selectedVert1 = -1;
				} else if (selectedVert2 == vertIndex) {
					selectedVert2 = -1;
				} else {
					selectedVert2 = vertIndex;
				}
			} else {
				selectedVert1 = vertIndex;
			}

			// Keeps the rule that selectedVert2 is set only when selectedVert1 is.
			if (selectedVert1 == -1 && selectedVert2 > -1) {
				selectedVert1 = selectedVert2;
				selectedVert2 = -1;
			}
		}

	}

	/**
	 * Both ends always share y, so moving either end sets both. An end moves freely in x. An inner
	 * vertex moves only if x stays strictly between its neighbours; otherwise nothing changes.
	 */
	public void setSingleVert(float x, float y) {

		if (selectedVert1 == 0 || selectedVert1 == verticesCount - 1) {
			vertices.get(selectedVert1).x = x;
			vertices.get(0).y = y;
			vertices.get(verticesCount - 1).y = y;

		} else if (x > vertices.get(selectedVert1 - 1).x && x < vertices.get(selectedVert1 + 1).x) {
			vertices.get(selectedVert1).x = x;
			vertices.get(selectedVert1).y = y;
		}

		updateMesh();
	}

	public void setSegmentVerts(float x, float y, float previousX, float previousY, int touchedVert) {

		if (selectedVert1 > -1 && selectedVert2 > -1) {
			// only move the selected segment if the
			// touchedVert is within the current selected segment
			int minVert = Math.min(selectedVert1, selectedVert2);
			int maxVert = Math.max(selectedVert1, selectedVert2);

			// ENSURE THIS MOVEMENT IS ALLOWED
			if (touchedVert >= minVert && touchedVert <= maxVert) {
				// The whole segment moves only if no vertex would cross an outside neighbour in x.
				if ((minVert == 0 || x - previousX + vertices.get(minVert).x > vertices.get(minVert - 1).x)
						&& (maxVert == verticesCount - 1
								|| x - previousX + vertices.get(maxVert).x < vertices.get(maxVert + 1).x)) {
					for (int i = Math.max(selectedVert1, selectedVert2); i >= Math.min(selectedVert1, selectedVert2); i--) {

						vertices.get(i).x += x - previousX;
						vertices.get(i).y += y - previousY;

					}
				}

				// FIX TRACK Y POINTS
				if (minVert == 0)
					vertices.get(verticesCount - 1).y = vertices.get(0).y;
				else if (maxVert == verticesCount - 1)
					vertices.get(0).y = vertices.get(verticesCount - 1).y;

				updateMesh();
			}

		} else if (Math.max(selectedVert1, selectedVert2) > -1) {
			// ONLY ONE VERT SELECTED, MOVE IT ALONE
			selectedVert1 = Math.max(selectedVert1, selectedVert2);
			selectedVert2 = -1;
			setSingleVert(x, y);
		}

	}

	/**
	 * Reads both neighbours, so vertIndex must be an inner vertex. An x move that would cross a
	 * neighbour is dropped; y always moves.
	 */
	public void moveVert(int vertIndex, float magnitudeX, float magnitudeY) {
		if (vertices.get(vertIndex).x + magnitudeX > vertices.get(vertIndex - 1).x
				&& vertices.get(vertIndex).x + magnitudeX < vertices.get(vertIndex + 1).x)
			vertices.get(vertIndex).x += magnitudeX;

		vertices.get(vertIndex).y += magnitudeY;

		updateMesh();
	}

	/**
	 * Clamps to the end heights outside the track. Inside, i is the first vertex at or past x,
	 * which is at least 1, and y is interpolated from the vertex before it.
	 */
	public float getYatX(float x) {
		float y;

		// IF X IS TOO FAR LEFT OR RIGHT OF THE TRACK,
		// RETURN THE Y POINT OF THE END VERT
		if (x <= trackBeginX)
			y = vertices.get(0).y;
		else if (x >= trackEndX)
			y = vertices.get(verticesCount - 1).y;
		else {
			int i;

			for (i = 0; i < verticesCount && vertices.get(i).x < x; i++) {
			}

			// GET CORRECT Y INTERSECTION
			y = Geometry.GetYBetweenPoints(vertices.get(i - 1), vertices.get(i), x);
		}

		return y;
	}

	/**
	 * At least two vertices must remain. E.g. with 10 vertices, segment 2..8 (7 vertices) is
	 * removed, but 1..9 (9 vertices) is refused.
	 */
	public void deleteSelectedVerts() {
		// CANNOT DELETE ALL VERTS
		if (selectedVert1 >= 0)
			if ((selectedVert2 == -1 && verticesCount > 2)
					|| (selectedVert2 > -1 && (Math.max(selectedVert1, selectedVert2)
							- Math.min(selectedVert1, selectedVert2) + 1) < verticesCount - 1)) {
				// Removing from the highest index down keeps the lower indices still to be removed
				// valid.
				if (selectedVert1 > -1 && selectedVert2 == -1)
					vertices.remove(selectedVert1);
				else
					for (int i = Math.max(selectedVert1, selectedVert2); i >= Math.min(selectedVert1,
							selectedVert2); i--) {

						vertices.remove(i);
					}

				selectedVert1 = -1;
				selectedVert2 = -1;

				updateMesh();
			}
	}

	/**
	 * i is the index that keeps the x order. The first drawVerts call only records that index and
	 * adds nothing. Later calls drop every vertex between the last added one and the new one. E.g.
	 * lastAddedVert 3 and i 6 removes 5 and 4, then inserts at 4.
	 */
	public void addVert(float x, float y, String currentTool) {
		int i;

		// FIND CORRECT VERT TO PLACE
		for (i = 0; i < verticesCount && vertices.get(i).x < x; i++) {
		}

		if (currentTool == "drawVerts") {
			// ENSURE A VERT HAS ALREADY BEEN ADDED
			if (lastAddedVert > -1) {

				// LAST ADDED VERT IS FURTHER RIGHT THAN THE CURRENTLY PLACED
				// VERT
				if (lastAddedVert > i) {

					// REMOVE THE VERTS BETWEEN THE NEW POSITION AND THE LAST
					// ADDED VERT
					for (int j = lastAddedVert - 1; j >= i; j--)
						vertices.remove(j);

					vertices.add(i, new Vector2(x, y));
					lastAddedVert = i;
				} else if (i - lastAddedVert > 1) {
					// MAKE SURE TO REMOVE THE JUMPED VERTS

					// START WITH THE LAST REMOVED VERT TO BE SAFE. WE SURE
					// DONT WANT TO REMOVE THE NEXT VERT BECAUSE LAST INDEX
					// REMAINED UNCHANGED
					for (int j = i - 1; j > lastAddedVert; j--)
						vertices.remove(j);

					// PLACE THE NEW VERT AFTER THE LAST ADDED VERT
					vertices.add(lastAddedVert + 1, new Vector2(x, y));
					lastAddedVert++;
				}
				// SECOND VERT IS WITHIN FIRST, THEREFOR I AND LAST INDEX
				// STAY THE SAME FOR PLACING AND INDEXING
				else {
					vertices.add(i, new Vector2(x, y));
					lastAddedVert = i;
				}
			} else {
				// SET LAST ADDED VERT INDEX TO NEW VERT POSITION
				lastAddedVert = i;
			}

			// ADDED VERT
		} else {
			vertices.add(i, new Vector2(x, y));
			lastAddedVert = i;
		}

		// MAKE SURE FIRST VERT Y MATCHES THE LAST AND VICE VERSA
		if (lastAddedVert == vertices.size() - 1) {
			vertices.get(0).y = y;
		} else if (lastAddedVert == 0) {
			vertices.get(vertices.size() - 1).y = y;

		}

		// UPDATE MESH
		updateMesh();
	}

	public void render(SpriteBatch spriteBatch, float zoom, String currentTool) {
		// Ends the batch's pass so the strip draws over what came before with the batch's
		// projection, then begins it again so its shader is current for the handles drawn after.
		spriteBatch.end();
		lineShader.bind();
		lineShader.setUniformMatrix("u_projTrans", lineProjection.set(spriteBatch.getProjectionMatrix()).mul(spriteBatch.getTransformMatrix()));
		trackMesh.render(lineShader, GL20.GL_LINE_STRIP);
		spriteBatch.begin();

		int a;

		if (currentTool == "addVert" || currentTool == "drawVerts")
		{
			// RENDER POINTS
			for (a = 0; a < verticesCount; a++) {
				// Size scales with zoom so the handles stay the same size on screen.
				vertSprite.setBounds(vertices.get(a).x - vertSprite.getWidth() / 2,
						vertices.get(a).y - vertSprite.getHeight() / 2, 4 * zoom, 4 * zoom);
				vertSprite.draw(spriteBatch);
			}
		}

		if (currentTool == "editSingleVert" || currentTool == "editSegment") {
			// RENDER POINTS
			for (a = 0; a < verticesCount; a++) {
				// Highlights both ends of the segment and every vertex between them.
				if (a == selectedVert1 || a == selectedVert2 || (selectedVert1 > -1 && selectedVert2 > -1
						&& a > Math.min(selectedVert1, selectedVert2) && a < Math.max(selectedVert1, selectedVert2))) {
					selectedVert.setBounds(vertices.get(a).x - selectedVert.getWidth() / 2,
							vertices.get(a).y - selectedVert.getHeight() / 2, vertSelectRadius * 2 * zoom,
							vertSelectRadius * 2 * zoom);
					selectedVert.draw(spriteBatch);
				} else {
					editableVert.setBounds(vertices.get(a).x - editableVert.getWidth() / 2,
							vertices.get(a).y - editableVert.getHeight() / 2, vertSelectRadius * 2 * zoom,
							vertSelectRadius * 2 * zoom);
					editableVert.draw(spriteBatch);
				}
			}
		}
	}

}
