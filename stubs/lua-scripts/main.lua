-- Stands in for the resolver script the script server hands out: turns a page URL of the stand-in video site
-- into the segments of each stream the page lists, as the JSON text LuaManager reads.
-- initEnv(filesDir) is called first; getVideoAddress('{"url":..,"format":mask}') returns
-- {"errorcode":0,"result":[{"format","mid","segs":[{"l","t","url"}],"headers"?}]}; mask: mp4 4, flv 2, m3u8 1.

local BITS = { mp4 = 4, flv = 2, m3u8 = 1 }
local ARRAY = {}

function initEnv(filesDir)
	FILES_DIR = filesDir
	package.path = filesDir .. "/lua-script/?.lua;" .. package.path
	return filesDir
end

local function utf8char(c)
	if c < 0x80 then return string.char(c) end
	if c < 0x800 then return string.char(0xC0 + math.floor(c / 64), 0x80 + c % 64) end
	return string.char(0xE0 + math.floor(c / 4096), 0x80 + math.floor(c / 64) % 64, 0x80 + c % 64)
end

-- a flat JSON object of strings and numbers
local function decode(s)
	local t, i = {}, 1
	while true do
		local k, j = s:match('^%s*[{,]%s*"([^"]*)"%s*:%s*()', i)
		if not k then return t end
		if s:sub(j, j) == '"' then
			local v, p = {}, j + 1
			while s:sub(p, p) ~= '"' do
				local c = s:sub(p, p)
				if c == "\\" then
					local e = s:sub(p + 1, p + 1)
					if e == "u" then
						v[#v + 1] = utf8char(tonumber(s:sub(p + 2, p + 5), 16))
						p = p + 6
					else
						v[#v + 1] = ({ b = "\b", f = "\f", n = "\n", r = "\r", t = "\t" })[e] or e
						p = p + 2
					end
				else
					v[#v + 1] = c
					p = p + 1
				end
			end
			t[k], i = table.concat(v), p + 1
		else
			local v, p = s:match("^(-?[%d.eE+-]+)()", j)
			t[k], i = tonumber(v), p
		end
	end
end

local function array()
	return setmetatable({}, ARRAY)
end

local function encode(v)
	if type(v) == "string" then
		return '"' .. v:gsub('[%c"\\]', function(c)
			return string.format("\\u%04x", c:byte())
		end) .. '"'
	elseif type(v) ~= "table" then
		return tostring(v)
	end
	local parts = {}
	if getmetatable(v) == ARRAY then
		for _, item in ipairs(v) do parts[#parts + 1] = encode(item) end
		return "[" .. table.concat(parts, ",") .. "]"
	end
	for k, item in pairs(v) do parts[#parts + 1] = encode(k) .. ":" .. encode(item) end
	return "{" .. table.concat(parts, ",") .. "}"
end

-- the page's text, through the Java bridge; raises an error when it can't be read
local function fetch(url)
	local input = luajava.newInstance("java.net.URL", url):openStream()
	local scanner = luajava.newInstance("java.util.Scanner", input, "UTF-8")
	local text = scanner:useDelimiter("\\A"):next()
	scanner:close()
	return text
end

function getVideoAddress(json)
	local param = decode(json)
	local ok, page = pcall(fetch, param.url)
	if not ok then
		return encode({ errorcode = 1, msg = "cannot read " .. tostring(param.url) })
	end
	local player = page:match('<div id="player"([^>]*)>')
	if not player then
		return encode({ errorcode = 2, msg = "no video on " .. param.url })
	end
	local result, options = array(), {}
	for attrs, href in page:gmatch('<a class="seg"([^>]*) href="([^"]*)"') do
		local format = attrs:match('data%-format="(%w+)"')
		local mid = tonumber(attrs:match('data%-mid="(%d+)"'))
		local bit = BITS[format]
		if bit and math.floor((param.format or 0) / bit) % 2 == 1 then
			local option = options[format .. mid]
			if not option then
				option = { format = format, mid = mid, segs = array() }
				if player:find('data%-referer="true"') then
					option.headers = { Referer = param.url }
				end
				options[format .. mid] = option
				result[#result + 1] = option
			end
			option.segs[#option.segs + 1] = {
				l = tonumber(attrs:match('data%-bytes="(%d+)"')),
				t = tonumber(attrs:match('data%-seconds="(%d+)"')),
				url = href,
			}
		end
	end
	return encode({ errorcode = 0, result = result })
end
